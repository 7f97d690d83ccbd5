/*
 * Requests products for an id and name through the MoitaneService client for the view's envUrl,
 * passing 1 and Int.MAX_VALUE as the two numeric arguments. A non-null product list in the body is
 * handed to view.onGetProducts. An empty body, a null list or a failed call produces no callback,
 * so the view is never told in those cases.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.additem

import ge.lemondo.moitane.shopper.network.api.MoitaneService
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.network.models.ProductResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddNewItemPresenter(private val view: IAddNewItemView) {

    fun getProducts(id: Int, name: String, token: String) {
        // A new service is created from view.envUrl() on every call.
        RetrofitClient.getRetrofitInstance(view.envUrl()).create(MoitaneService::class.java)
                .getProducts(id, name, 1, Int.MAX_VALUE, token)
                .enqueue(object : Callback<ProductResponse> {

                    override fun onResponse(call: Call<ProductResponse>, response: Response<ProductResponse>) {
                        if (response.body() != null) {
                            if (response.body()!!.products != null) {
                                response.body()!!.products?.let { view.onGetProducts(it) }
                            }
                        }
                    }

                    // Network errors are dropped without notifying the view.
                    override fun onFailure(call: Call<ProductResponse>, t: Throwable) {}
                })
    }
}
