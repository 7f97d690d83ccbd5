/*
 * Fetches one order's details over Retrofit. It builds a client for the view's base URL, enqueues
 * the request with the order id and token, and hands the response body to the view.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistorydetail

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderHistoryDetailPresenter(private val view: IOrderHistoryDetailView) {

    fun fetchOrderDetails(orderId: Int, token: String) {
        val retrofitInstance = RetrofitClient.getRetrofitInstance(view.envUrl())
        val service = retrofitInstance.create(MoitaneService::class.java)
        service.getOrderDetails(orderId, token).enqueue(object : Callback<OrderDetailResponse?> {
            override fun onResponse(call: Call<OrderDetailResponse?>, response: Response<OrderDetailResponse?>) {
                // Retrofit gives a null body for non-2xx responses, and the view ignores that
                // null.
                view.onGetOrderDetail(response.body())
            }

            override fun onFailure(call: Call<OrderDetailResponse?>, t: Throwable) {}
        })
    }
}
