package ge.lemondo.moitane.shopper.presentation.orderhistory

import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IOrderHistoryView : BaseView{
    /**
     * Called only for a non-null response body whose httpStatusCode is 200.
     */
    fun onGetOrders(orders:List<Order>)

    /**
     * The list request failed or was refused.
     */
    fun onError(errorText: String?)


}
