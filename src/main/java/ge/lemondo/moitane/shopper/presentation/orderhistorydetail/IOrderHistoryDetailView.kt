/*
 * Contract a presenter uses to hand an order's fetched details, possibly null, back to its screen.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistorydetail

import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IOrderHistoryDetailView : BaseView {
    fun onGetOrderDetail(response: OrderDetailResponse?)
}
