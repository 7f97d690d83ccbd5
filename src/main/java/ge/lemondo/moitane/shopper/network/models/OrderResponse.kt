/*
 * AppTest reads the orders list answer into this class with Gson.
 */
package ge.lemondo.moitane.shopper.network.models

class OrderResponse {
    var orders: List<Order>? = null
    var httpStatusCode = 0
}
