/*
 * Makes the sign-in network calls and reports each outcome to an ISignInView. Each method builds a
 * Retrofit client for a URL it gets from the view, creates MoitaneService and enqueues one call
 * whose callback calls back into the view. getAuthToken uses tokenUrl, and the other three methods
 * use envUrl. The activity chains them: getAuthToken, then sendCode, then login, then getUser. A
 * network failure reaches onError in every method except getUser, which leaves it unreported.
 */
package ge.lemondo.moitane.shopper.presentation.signin

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.api.TokenGenerator
import ge.lemondo.moitane.shopper.network.models.BaseResponse
import ge.lemondo.moitane.shopper.network.models.LoginRequest
import ge.lemondo.moitane.shopper.network.models.TokenResponse
import ge.lemondo.moitane.shopper.network.models.UserRequest
import ge.lemondo.moitane.shopper.network.models.UserResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class SignInPresenter (private val view: ISignInView){
    fun sendCode(userRequest: UserRequest, token: String){
        // The client is built per call from the current envUrl, so an environment switch affects
        // the next request.
        val retrofit: Retrofit = RetrofitClient.getRetrofitInstance(view.envUrl())
        val moitaneService: MoitaneService = retrofit.create(MoitaneService::class.java)

        val call: Call<BaseResponse> = moitaneService.sendSMS(userRequest, token)

        call.enqueue(object : Callback<BaseResponse> {
            override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                // Only a body reporting httpStatusCode 200 moves the view on. Any other code shows
                // the server's message and leaves the screen unchanged.
                if (response.body() != null && response.isSuccessful) {
                    when (response.body()?.httpStatusCode) {
                        200 -> {
                            view.onCodeSend()
                        }
                        else -> view.onError(response.body()?.userMessage)
                    }
                }
            }

            override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                view.onError(t.message)
            }
        })
    }

    /**
     * The token arrives later through view.onGetToken.
     */
    fun getAuthToken() {
        // The service token comes from the tokenUrl host, not from envUrl.
        val retrofit: Retrofit = TokenGenerator.getRetrofitInstance(view.tokenUrl())
        val tokenService: MoitaneService = retrofit.create(MoitaneService::class.java)

        // Requests a token with the client_credentials grant.
        val call: Call<TokenResponse> = tokenService.getToken(
            "YOUR_CLIENT_ID",
            "YOUR_API_SCOPE",
            "YOUR_CLIENT_SECRET",
            "client_credentials"
        )

        call.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                // A response without a body or without access_token reports nothing to the view.
                if (response.body() != null && response.body()?.access_token != null) {
                    view.onGetToken(response.body()?.access_token)
                }
            }

            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                view.onError(t.message)
            }
        })
    }

    fun login(loginRequest: LoginRequest, token: String){
        val retrofit: Retrofit = RetrofitClient.getRetrofitInstance(view.envUrl())
        val moitaneService: MoitaneService = retrofit.create(MoitaneService::class.java)

        // The token passed in is the service token stored by the activity.
        val call: Call<TokenResponse> = moitaneService.login(loginRequest, token)

        call.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                // A token in the body wins over its status code. Without a token the body's
                // userMessage shows, or the HTTP status message when there is no body.
                if (response.body() != null && response.body()!!.accessToken != null) {
                    view.onGetLoginToken(response.body()!!.accessToken)
                }else{
                    view.onError(response.body()?.userMessage ?: response.message())
                }
            }

            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                view.onError(t.message)
            }
        })
    }

    fun getUser(token: String){
        val retrofit: Retrofit = RetrofitClient.getRetrofitInstance(view.envUrl())
        val moitaneService: MoitaneService = retrofit.create(MoitaneService::class.java)

        val call: Call<UserResponse> = moitaneService.getUser(token)

        call.enqueue(object : Callback<UserResponse> {
            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                // Only a body reporting httpStatusCode 200 reaches the view. Anything else
                // produces no callback.
                if (response.body() != null && response.body()?.httpStatusCode == 200) {
                    view.onGetUserProfile(response.body())
                }
            }

            // A failed profile request is not reported to the view.
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {

            }
        })
    }
}
