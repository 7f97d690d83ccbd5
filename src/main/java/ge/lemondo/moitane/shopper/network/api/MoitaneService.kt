/*
 * Declares the shopper HTTP API as a Retrofit interface. Each method only builds a Call, and
 * nothing is sent until that Call is executed or enqueued. Paths are resolved against the base URL
 * of whichever Retrofit instance creates the service, such as the one from RetrofitClient. Nearly
 * every method takes the full Authorization header value, for example the prefixed string from
 * LocalDataProvider.getToken. getToken is the exception: it posts form fields and sends no
 * Authorization header.
 */
package ge.lemondo.moitane.shopper.network.api

import ge.lemondo.moitane.shopper.network.models.BaseResponse
import ge.lemondo.moitane.shopper.network.models.CreateIncompleteOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.CreateOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.LoginRequest
import ge.lemondo.moitane.shopper.network.models.MainShopResponse
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.network.models.OrderEditRequest
import ge.lemondo.moitane.shopper.network.models.OrderResponse
import ge.lemondo.moitane.shopper.network.models.ProductResponse
import ge.lemondo.moitane.shopper.network.models.SwapOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.TokenResponse
import ge.lemondo.moitane.shopper.network.models.UserEditRequest
import ge.lemondo.moitane.shopper.network.models.UserRequest
import ge.lemondo.moitane.shopper.network.models.UserResponse

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface MoitaneService {
    /**
     * fetchShops and getShops send the same three query parameters and parse the same
     * MainShopResponse; only the path differs.
     */
    @GET("Shops/products-for-main")
    fun fetchShops(@Query("tagId") tagId: String, @Query("categoryId") categoryId: String, @Query("prodName") prodName: String, @Header("Authorization") token: String): Call<MainShopResponse>

    @GET("Shops")
    fun getShops(@Query("tagId") tagId: String, @Query("categoryId") categoryId: String, @Query("prodName") prodName: String, @Header("Authorization") token: String):Call<MainShopResponse>

    /**
     * Page and Limit page through one shop's products whose name matches Name.
     */
    @GET("Shopper/products")
    fun getProducts(@Query("ShopId") shopId:Int, @Query("Name") name:String, @Query("Page") page:Int, @Query("Limit") limit:Int, @Header("Authorization") token: String):Call<ProductResponse>

    /**
     * Retrofit writes the Boolean into the query string as "true" or "false".
     */
    @GET("Shopper/Orders")
    fun fetchOrders(@Query("ForHistory") forHistory:Boolean, @Query("Limit") limit:Int, @Query("Page") page:Int, @Header("Authorization") token: String): Call<OrderResponse>

    @GET("Shopper/OrderDetails")
    fun getOrderDetails(@Query("orderId") orderId:Int, @Header("Authorization") token: String):Call<OrderDetailResponse>

    @PUT("Shopper/order-accepted")
    fun orderAccepted(@Query("orderId") orderId:Int, @Header("Authorization") token: String):Call<BaseResponse>

    @PUT("Shopper/order-collected")
    fun orderCollected(@Query("orderId") orderId:Int, @Header("Authorization") token: String):Call<BaseResponse>

    /**
     * Unlike the other order endpoints, this one takes the order id as a Long.
     */
    @PUT("Shopper/attach-order")
    fun attachOrder(@Query("orderId") orderId:Long, @Header("Authorization") token: String):Call<BaseResponse>

    /**
     * The request object is serialized by the Gson converter as the JSON body.
     */
    @PUT("Shopper/edit-order-detail")
    fun editOrderDetail(@Body orderEditRequest: OrderEditRequest, @Header("Authorization") token: String):Call<BaseResponse>

    @POST("Shopper/check-order-detail")
    fun checkOrderDetail(@Query("orderDetailId") id:Int, @Header("Authorization") token: String):Call<BaseResponse>

    @POST("Shopper/uncheck-order-detail")
    fun uncheckOrderDetail(@Query("orderDetailId") id:Int, @Header("Authorization") token: String):Call<BaseResponse>

    /**
     * The response is parsed as TokenResponse, the same type returned by login and getToken.
     */
    @POST("Shopper/create-order-detail")
    fun addProductDetail(@Body createOrderDetailRequest: CreateOrderDetailRequest, @Header("Authorization") token: String):Call<TokenResponse>

    @POST("Shopper/create-incomplete-order-detail")
    fun addNewProductDetail(@Body createIncompleteOrderDetailRequest: CreateIncompleteOrderDetailRequest, @Header("Authorization") token: String):Call<TokenResponse>

    @POST("Shopper/swap-order-detail")
    fun swapOrderDetails(@Body swapOrderDetailRequest: SwapOrderDetailRequest, @Header("Authorization") token: String):Call<BaseResponse>

    @POST("Account/user")
    fun sendSMS(@Body userRequest: UserRequest, @Header("Authorization") token: String):Call<BaseResponse>

    /**
     * Retrofit drops a null query value, so a null comment leaves the comment parameter out of the
     * URL entirely.
     */
    @DELETE("Shopper/order-detail-delete")
    fun deleteOrderDetail(@Query("orderDetailId") orderDetailId:Int, @Query("comment") comment:String?, @Header("Authorization") token: String):Call<BaseResponse>

    /**
     * PATCH sends only what UserEditRequest serializes to, and the reply is parsed as
     * TokenResponse.
     */
    @PATCH("Users")
    fun updateUser(@Body userEditRequest: UserEditRequest, @Header("Authorization") token: String): Call<TokenResponse>

    /**
     * The Authorization header is sent here too, although this call is itself the login.
     */
    @POST("Account/login")
    fun login(@Body loginRequest: LoginRequest, @Header("Authorization") token: String): Call<TokenResponse>

    @FormUrlEncoded
    @POST("connect/token")
    fun getToken(@Field("client_id") id:String, @Field("scope") scope:String, @Field("client_secret") secret:String, @Field("grant_type") grantType:String):Call<TokenResponse>

    @GET("Users/profile")
    fun getUser(@Header("Authorization") token: String): Call<UserResponse>

}
