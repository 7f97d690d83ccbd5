/*
 * Uploads a profile edit and tells the view when the server accepts it. Each call builds a
 * Retrofit client from the view's envUrl and queues the request asynchronously. onUserUpdate runs
 * only when the response body exists and its httpStatusCode is 200.
 */
package ge.lemondo.moitane.shopper.presentation.profile

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.TokenResponse
import ge.lemondo.moitane.shopper.network.models.UserEditRequest
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfilePresenter (private val view: IProfileView) {
    fun updateUserImage(userEditRequest: UserEditRequest, token: String) {
        val retrofit = RetrofitClient.getRetrofitInstance(view.envUrl())
        val service = retrofit.create(MoitaneService::class.java)

        val call = service.updateUser(userEditRequest, token)
        call.enqueue(object : Callback<TokenResponse> {
            override fun onResponse(call: Call<TokenResponse>, response: Response<TokenResponse>) {
                if (response.body() != null && response.body()!!.httpStatusCode == 200) {
                    view.onUserUpdate()
                }
            }

            // Failures are dropped, so the view gets no callback and keeps its previous image.
            override fun onFailure(call: Call<TokenResponse>, t: Throwable) {

            }
        })
    }
}
