/*
 * Splash view contract: receives the fetched user, or null when none was obtained.
 */
package ge.lemondo.moitane.shopper.presentation.flashscreen

import ge.lemondo.moitane.shopper.network.models.UserResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IFlashScreenView:BaseView{
    fun onGetUser(userResponse: UserResponse?)
}
