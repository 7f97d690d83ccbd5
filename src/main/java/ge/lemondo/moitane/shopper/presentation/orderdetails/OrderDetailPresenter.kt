/*
 * Sends order-detail network requests and reports their outcomes to the IOrderDetailView passed
 * in. Each method builds a service from RetrofitClient against the view's envUrl(), enqueues one
 * asynchronous call, and on a response calls one view callback. Most methods notify the view only
 * when the response is successful and the body's own httpStatusCode is 200. Check and uncheck
 * notify on any response at all. No failure reaches the view; check and uncheck record false in a
 * field, and swap writes a log line. Every method dereferences the view with !!, so a null view
 * throws before any request is sent.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.util.Log

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.BaseResponse
import ge.lemondo.moitane.shopper.network.models.CreateIncompleteOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.CreateOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.network.models.OrderEditRequest
import ge.lemondo.moitane.shopper.network.models.SwapOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.TokenResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderDetailPresenter(private val view: IOrderDetailView?) {

    /**
     * Starts as null and is set to false only when checkOrderDetail's call fails; uncheckSuccess
     * below does the same for uncheckOrderDetail.
     */
    private var checkSuccess: Boolean? = null
    private var uncheckSuccess: Boolean? = null

    /**
     * The optional comment goes to the service unchanged, together with the detail id and token.
     */
    fun deleteOrderDetail(
        orderDetailId: Int,
        comment: String?,
        token: String
    ) {
        // As with acceptance, the view hears of removal only when the body reports 200.
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .deleteOrderDetail(orderDetailId, comment, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onOrderDetailRemoved()
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {}
            })
    }

    /**
     * The whole edit travels in OrderEditRequest; on success the view is told through
     * onOrderDetailUpdated.
     */
    fun editOrder(
        orderEditRequest: OrderEditRequest,
        token: String
    ) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .editOrderDetail(orderEditRequest, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // isSuccessful only checks the HTTP status, so the body must also report 200:
                    // a 2xx reply whose body is null, or reports 400, leaves the view untouched.
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onOrderDetailUpdated()
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {}
            })
    }

    fun orderAccepted(
        orderId: Int,
        token: String
    ) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .orderAccepted(orderId, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (response.isSuccessful) {
                        // Inside apply, httpStatusCode refers to the body, and a null body skips
                        // the block; the test is the same as the one-line form used by the other
                        // methods.
                        response.body()?.apply {
                            if (httpStatusCode == 200) {
                                view.onOrderDetailAccepted()
                            }
                        }
                    }
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {}
            })
    }

    fun orderCollected(
        orderId: Int,
        token: String
    ) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .orderCollected(orderId, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    // Only a body reporting 200 counts, as with delete and edit.
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onOrderDetailCollected()
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {}
            })
    }

    /**
     * Unlike the mutations, this method checks no status: any body that Retrofit parsed is passed
     * on.
     */
    fun fetchDetails(id: Int, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .getOrderDetails(id, token)
            .enqueue(object : Callback<OrderDetailResponse> {
                override fun onResponse(
                    call: Call<OrderDetailResponse>,
                    response: Response<OrderDetailResponse>
                ) {
                    if (view != null) {
                        // The product list is sent first, and only when details is non-null; the
                        // full response follows whenever a body exists, so a body with null
                        // details still reaches onGetOrderDetailResponse.
                        response.body()?.details?.let { view.onGetProducts(it) }
                        response.body()?.let { view.onGetOrderDetailResponse(it) }
                    }
                }

                override fun onFailure(call: Call<OrderDetailResponse>, t: Throwable) {
                }
            })
    }

    /**
     * addOrderDetail and addNewOrderDetail differ only in request type and endpoint; both end in
     * onOrderDetailAdded when the TokenResponse body reports 200.
     */
    fun addOrderDetail(createOrderDetailRequest: CreateOrderDetailRequest, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .addProductDetail(createOrderDetailRequest, token)
            .enqueue(object : Callback<TokenResponse> {
                override fun onResponse(
                    call: Call<TokenResponse>,
                    response: Response<TokenResponse>
                ) {
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onOrderDetailAdded()
                }

                override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                }
            })
    }

    fun addNewOrderDetail(createIncompleteOrderDetailRequest: CreateIncompleteOrderDetailRequest, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .addNewProductDetail(createIncompleteOrderDetailRequest, token)
            .enqueue(object : Callback<TokenResponse> {
                override fun onResponse(
                    call: Call<TokenResponse>,
                    response: Response<TokenResponse>
                ) {
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onOrderDetailAdded()
                }

                override fun onFailure(call: Call<TokenResponse>, t: Throwable) {
                }
            })
    }

    /**
     * onResponse runs for any HTTP reply, so a 500 from the server still calls onCheckedSuccess.
     */
    fun checkOrderDetail(id: Int, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .checkOrderDetail(id, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    view.onCheckedSuccess()
                }

                // Only a transport failure gets here, such as no connection; the view gets no
                // callback.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    checkSuccess = false
                }
            })
    }

    /**
     * Uses the same onCheckedSuccess callback as checkOrderDetail, so the view gets the same
     * signal from either method.
     */
    fun uncheckOrderDetail(id: Int, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .uncheckOrderDetail(id, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    view.onCheckedSuccess()
                }

                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    uncheckSuccess = false
                }
            })
    }

    fun swapOrderDetail(body: SwapOrderDetailRequest, token: String) {
        RetrofitClient.getRetrofitInstance(view!!.envUrl())
            .create(MoitaneService::class.java)
            .swapOrderDetails(body, token)
            .enqueue(object : Callback<BaseResponse> {
                override fun onResponse(
                    call: Call<BaseResponse>,
                    response: Response<BaseResponse>
                ) {
                    if (response.isSuccessful && response.body()?.httpStatusCode == 200) view.onSwapOrderDetailSuccess()
                }

                // The throwable is not logged; the view gets no callback on a failed swap.
                override fun onFailure(call: Call<BaseResponse>, t: Throwable) {
                    Log.e("Swapppederror", "errorrrr")
                }
            })
    }
}
