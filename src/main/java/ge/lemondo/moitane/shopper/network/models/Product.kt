package ge.lemondo.moitane.shopper.network.models

import java.io.Serializable

/**
 * exist and checked are set on the phone when the product is already in the order; isExist and
 * isChecked read the same fields.
 */
class Product : Serializable {
    var id: Int = 0
    var name: String? = null
    var price: Double = 0.0
    var imageUrl: String? = null
    var detailId: Int = 0
    var exist = false
    var checked = false

    val isExist: Boolean
        get() = exist

    val isChecked: Boolean
        get() = checked
}
