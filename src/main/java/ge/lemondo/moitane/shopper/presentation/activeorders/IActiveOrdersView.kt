package ge.lemondo.moitane.shopper.presentation.activeorders

import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IActiveOrdersView : BaseView{
    /**
     * Gets an empty list, never null, when the body carries no orders.
     */
    fun onGetOrders(orders : List<Order>)

    /**
     * The list request failed or was refused.
     */
    fun onError(errorText: String?)
}
