/*
 * Shows one past order. It reads the order from the launching intent, asks the presenter to fetch
 * its products using the stored token, and fills the labels and the product list when the result
 * arrives. onCreate must run iniOrder before iniView, because iniView dereferences order to start
 * the fetch. The order object is shared state: onGetOrderDetail copies the fetched details into
 * it, and the show-more click reads them back later to expand the list.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistorydetail

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseActivity
import ge.lemondo.moitane.shopper.utils.Utils

class OrderHistoryDetailActivity : BaseActivity(), IOrderHistoryDetailView {

    private var order: Order? = null
    private lateinit var presenter: OrderHistoryDetailPresenter
    private lateinit var orderNumber: TextView
    private lateinit var shopName: TextView
    private lateinit var date: TextView
    private lateinit var clientName: TextView
    private lateinit var paymentMethod: TextView
    private lateinit var deliveryComment: TextView
    private lateinit var shopNameDes: TextView
    private lateinit var spendCount: TextView
    private lateinit var delivery: TextView
    private lateinit var promoCode: TextView
    private lateinit var savedMoney: TextView
    private lateinit var cost: TextView
    private lateinit var showMore: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: OrderHistoryDetailProductAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_order_history_detail)
        iniOrder()
        iniView()
        setListeners()
    }

    private fun iniOrder() {
        // The launching intent must carry an Order under "order". A missing extra casts to null,
        // and the order!! in iniView then throws.
        order = intent.getSerializableExtra("order") as Order?
    }


    override fun iniView() {
        showMore = findViewById(R.id.order_history_detail_show_more_item)
        recyclerView = findViewById(R.id.order_history_detail_product_recyclerview)
        orderNumber = findViewById(R.id.history_order_detail_order_number)
        shopName = findViewById(R.id.history_order_detail_shop_name)
        date = findViewById(R.id.history_order_detail_date)
        clientName = findViewById(R.id.history_order_detail_client_name)
        paymentMethod = findViewById(R.id.history_order_detail_payment_method)
        deliveryComment = findViewById(R.id.history_order_detail_comment)
        spendCount = findViewById(R.id.history_order_detail_spend_count)
        delivery = findViewById(R.id.history_order_detail_delivery_price)
        promoCode = findViewById(R.id.history_order_detail_promo_code)
        savedMoney = findViewById(R.id.history_order_detail_saved_money)
        cost = findViewById(R.id.history_order_detail_total_price)
        shopNameDes = findViewById(R.id.history_order_detail_shop_name_desc)

        presenter = OrderHistoryDetailPresenter(this)
        // Retrofit's enqueue delivers the result later, by default on Android's main thread, so
        // adapter is assigned below before onGetOrderDetail uses it.
        presenter.fetchOrderDetails(order!!.id, LocalDataProvider.getToken(this))

        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        adapter = OrderHistoryDetailProductAdapter(this)
        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = adapter
    }

    override fun setListeners() {
        showMore.setOnClickListener {
            // The button hides on every tap. The list only expands if a response has already
            // stored details in order.
            showMore.visibility = View.INVISIBLE
            if (order!!.details != null) {
                adapter.showMore(order!!.details!!, true)
            }
        }
    }

    /**
     * Supplies the base URL that the presenter passes to RetrofitClient.
     */
    override fun envUrl():String{
        return getUrl()
    }

    /**
     * Does nothing if the intent had no order or the presenter passed a null body.
     */
    override fun onGetOrderDetail(response: OrderDetailResponse?) {
        order?.let { order ->
            response?.let { orderDetail ->
                if (orderDetail.details != null) {
                    // The list first shows collapsed, capped at four rows by the adapter.
                    adapter.showMore(orderDetail.details, false)
                    // Stored so the show-more click can expand the same list later.
                    order.details = orderDetail.details
                }

                // Only the first four products are listed until the user expands the list
                if(order.details != null && order.details!!.size > 4){
                    // For example, 7 products give "3 more products", matching the four rows the
                    // collapsed adapter shows.
                    showMore.text = "" + (order.details!!.size - 4) + " more products"
                    showMore.visibility = View.VISIBLE
                }
                orderNumber.text = "Order #" + order.id
                // Concatenating with "" renders a null field as the text "null".
                shopName.text = "" + order.shopName
                clientName.text = "" + order.customerName
                // The payment label shows the card number from the response, not a field of order.
                paymentMethod.text = "" + orderDetail.cardNumber
                deliveryComment.text = "" + order.comment
                shopNameDes.text = "" + order.shopName
                // The spend amount comes from the response's orderPrice, while the total below
                // comes from the intent's order.
                spendCount.text = "" + orderDetail.orderPrice + "₾"
                delivery.text = "" + order.deliveryFee
                promoCode.text = "null"
                date.text = "" + Utils.getFormatedDate(order.createDate, Utils.DATE)
                cost.text = "" + order.totalPrice + "₾"
            }
        }

    }


}
