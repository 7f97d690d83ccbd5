/*
 * Fetches the current user for a token and answers the view through onGetUser once per request. On
 * any HTTP response it passes the body, which is null when the body is absent. On a transport
 * failure it passes null.
 */
package ge.lemondo.moitane.shopper.presentation.flashscreen

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.UserResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FlashScreenPresenter(private val view : IFlashScreenView) {
    fun getUser(token: String){
        RetrofitClient.getRetrofitInstance(view.envUrl()).create(MoitaneService::class.java).getUser(token).enqueue(object : Callback<UserResponse>{
            override fun onFailure(call: Call<UserResponse>, t: Throwable) {
                view.onGetUser(null)
            }

            override fun onResponse(call: Call<UserResponse>, response: Response<UserResponse>) {
                view.onGetUser(response.body())
            }
        })

    }
}
