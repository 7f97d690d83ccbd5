/*
 * Fetches the whole order history in one request: page 1 with a limit of Int.MAX_VALUE, through a
 * client built for the view's envUrl on each call. Results go back through the view as orders on
 * success or an error text otherwise.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistory

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.OrderResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderHistoryPresenter(private val view:IOrderHistoryView){
    fun fetchHistoryOrders(token:String){
        RetrofitClient.getRetrofitInstance(view.envUrl()).create(MoitaneService::class.java)
                .fetchOrders(forHistory = true,limit = Int.MAX_VALUE,page = 1,token = token).enqueue(object :
                Callback<OrderResponse> {
            override fun onResponse(call: Call<OrderResponse>, response: Response<OrderResponse>) {
                // Success needs both a body and a body status of 200, so HTTP 200 with body status
                // 500 goes to onError with the HTTP message.
                if (response.body() != null){
                    if (response.body()?.httpStatusCode == 200){
                        view.onGetOrders(response.body()?.orders ?: emptyList())
                        return
                    }
                }
                view.onError(response.message())
            }

            override fun onFailure(call: Call<OrderResponse>, t: Throwable) {
                view.onError(t.message)
            }

        })
    }


}
