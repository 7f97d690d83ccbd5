package ge.lemondo.moitane.shopper.network.models

import java.io.Serializable

/**
 * Passed between screens as the "order" extra. totalPrice is kept as the text the server sends,
 * since the lists join it with the currency sign as is.
 */
class Order : Serializable {
    var id: Int = 0
    var shopId: Int = 0
    var orderStatus: String? = null
    var customerName: String? = null
    var customerPhone: String? = null
    var deliveryAddress: String? = null
    var shopName: String? = null
    var shopImageUrl: String? = null
    var createDate: String? = null
    var totalPrice: String? = null
    var productsCount: Int = 0
    var communicationType: String? = null
    var comment: String? = null
    var deliveryFee: Double? = null
    var details: List<OrderDetail>? = null
}
