/*
 * Carries an order detail id with its new quantity, price and comment.
 */
package ge.lemondo.moitane.shopper.network.models

class OrderEditRequest {
    var orderDetailId = 0
    var quantity = 0
    var price = 0.0
    var comment: String? = null
}
