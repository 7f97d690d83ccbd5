/*
 * Defines the callbacks that report order-detail results back to the screen. They cover the loaded
 * product list and the full detail response, plus success for the check, remove, add, accept,
 * update, collect and swap actions.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import ge.lemondo.moitane.shopper.network.models.OrderDetail
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseView

interface IOrderDetailView : BaseView {

    fun onGetProducts(products: List<OrderDetail>)

    fun onCheckedSuccess()

    fun onOrderDetailRemoved()

    fun onOrderDetailAdded()

    fun onOrderDetailAccepted()

    fun onOrderDetailUpdated()

    fun onGetOrderDetailResponse(orderDetailResponse: OrderDetailResponse)

    fun onOrderDetailCollected()

    fun onSwapOrderDetailSuccess()
}
