/*
 * Read-only summary of an order's prices, card numbers, comment, line details and status code.
 */
package ge.lemondo.moitane.shopper.network.models

/**
 * shopCardNumber is the only parameter without a default, so every caller must pass it, even if
 * only as null.
 */
class OrderDetailResponse(
    cardNumber: String? = null,
    totalPrice: Double = 0.0,
    orderPrice: Double = 0.0,
    comment: String? = null,
    discountPrice: Double = 0.0,
    shopCardNumber: String?,
    details: List<OrderDetail>? = null,
    httpStatusCode: Int = 0
) {
    val cardNumber: String?
    val totalPrice: Double
    val orderPrice: Double
    val comment: String?
    val discountPrice: Double
    val details: List<OrderDetail>?
    val shopCardNumber: String?
    val httpStatusCode: Int

    /**
     * Copies each parameter into the same-named property; the properties have no initializers, so
     * each must be assigned here exactly once.
     */
    init {
        this.cardNumber = cardNumber
        this.totalPrice = totalPrice
        this.orderPrice = orderPrice
        this.comment = comment
        this.discountPrice = discountPrice
        this.shopCardNumber = shopCardNumber
        this.details = details
        this.httpStatusCode = httpStatusCode
    }
}
