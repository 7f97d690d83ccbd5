/*
 * Mutable payload of an order detail id, a product id and a quantity, each starting at zero.
 */
package ge.lemondo.moitane.shopper.network.models

class SwapOrderDetailRequest {
    var orderDetailId = 0
    var productId = 0
    var quantity = 0
}
