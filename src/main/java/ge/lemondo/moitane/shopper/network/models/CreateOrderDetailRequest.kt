/*
 * Holds the order id, product id, comment and quantity for one request.
 */
package ge.lemondo.moitane.shopper.network.models

class CreateOrderDetailRequest {
    var orderId = 0
    var productId = 0
    var comment: String? = null
    var quantity = 0
}
