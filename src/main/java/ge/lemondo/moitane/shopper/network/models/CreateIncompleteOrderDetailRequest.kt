/*
 * Immutable payload for one order line; every field, including comment, must be supplied and none
 * may be null.
 */
package ge.lemondo.moitane.shopper.network.models

class CreateIncompleteOrderDetailRequest(
    val orderId: Int,
    val productName: String,
    val sellType: String,
    val price: Double,
    val quantity: Int,
    val fullPrice: Double,
    val comment: String
)
