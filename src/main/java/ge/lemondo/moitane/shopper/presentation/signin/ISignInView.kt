package ge.lemondo.moitane.shopper.presentation.signin

import ge.lemondo.moitane.shopper.network.models.UserResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseView

/**
 * Callbacks through which SignInPresenter reports each sign-in step, plus tokenUrl, the host it
 * requests the service token from.
 */
interface ISignInView :BaseView{
    fun onCodeSend()
    fun onGetToken(token: String?)
    fun onGetLoginToken(token: String?)
    fun onError(errorText: String?)
    fun onGetUserProfile(userResponse: UserResponse?)
    fun tokenUrl(): String
}
