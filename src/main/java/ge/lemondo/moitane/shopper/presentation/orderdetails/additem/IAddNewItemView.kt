/*
 * Callback through which the presenter delivers fetched products, called only when the response
 * carries a list.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.additem

import ge.lemondo.moitane.shopper.network.models.Product
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IAddNewItemView : BaseView {

    fun onGetProducts(products: List<Product>)
}
