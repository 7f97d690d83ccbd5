/*
 * Serializable snapshot of one order line with product, pricing, category and alternative-product
 * data; most fields default to zero or null.
 */
package ge.lemondo.moitane.shopper.network.models

import java.io.Serializable

/**
 * barCode and alternativeProducts have no defaults, so callers must always supply them; the list
 * is serialized with the rest, so its Product elements must be serializable too.
 */
class OrderDetail(
    val id: Int = 0,
    val productId: Int = 0,
    val productName: String? = null,
    val productImageUrl: String? = null,
    val productSellType: String? = null,
    val productPrice: Double = 0.0,
    val productFullPrice: Double = 0.0,
    val categoryId: Int = 0,
    val comment: String? = null,
    val category: String? = null,
    val productQuantity: Int = 0,
    val barCode: String,
    val alternativeProducts: List<Product>,
    val checked: Boolean? = null,
    val communicationType: String? = null,
    val priceExtra: Double? = null
) : Serializable
