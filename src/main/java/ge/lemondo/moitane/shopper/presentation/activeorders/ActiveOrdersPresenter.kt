/*
 * Loads the active order list from the service and attaches orders, passing the results or error
 * text to the view. Both requests build a client against the view's environment URL and run
 * asynchronously. Attaching an order leads straight into a new list fetch, so the view learns of
 * an attach only through a fresh list or an error.
 */
package ge.lemondo.moitane.shopper.presentation.activeorders

import android.util.Log
import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.BaseResponse
import ge.lemondo.moitane.shopper.network.models.OrderResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ActiveOrdersPresenter(private val view : IActiveOrdersView){

    fun fetchActiveOrders(token : String){
        // Sends false, Int.MAX_VALUE, 1 and the token. On a transport failure, the throwable's
        // message goes to onError, and that message may be null.
        RetrofitClient.getRetrofitInstance(view.envUrl()).create(MoitaneService::class.java).fetchOrders(false,Int.MAX_VALUE,1,token).enqueue(object : Callback<OrderResponse>{
            override fun onFailure(call: Call<OrderResponse>, t: Throwable) {
                view.onError(t.message)
            }

            override fun onResponse(call: Call<OrderResponse>, response: Response<OrderResponse>) {
                // Only a non-null body with httpStatusCode 200 reaches the view's list. Every other
                // response is reported as an error.
                if(response.body() != null && response.body()!!.httpStatusCode == 200){
                    view.onGetOrders(response.body()?.orders ?: emptyList())
                } else view.onError(response.message())
            }
        })
    }

    fun attachOrder(orderId: String, token: String){
        // orderId must parse as a Long, otherwise toLong throws before any request is sent.
        RetrofitClient.getRetrofitInstance(view.envUrl()).create(MoitaneService::class.java).attachOrder(orderId.toLong(), token).enqueue(
            object: Callback<BaseResponse>{
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Log.d("Error: ", call.request().toString())
                    view.onError(t.message)
                }

                override fun onResponse(call: Call<BaseResponse>, response: Response<BaseResponse>) {
                    // Runs for every HTTP response, whatever its status or body, and reloads the
                    // list with the same token.
                    fetchActiveOrders(token)
                }
            }
        )
    }
}
