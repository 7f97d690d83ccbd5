/*
 * Shows one order's product lines to a shopper and lets them start shopping, check items off,
 * edit, delete, add or swap lines, and finish the order. Each user action becomes a request on
 * OrderDetailPresenter, sent with the token from LocalDataProvider. Most IOrderDetailView
 * callbacks below answer by fetching the details again. onGetProducts then sorts the list, stores
 * it on order and in savedOrderDetails, and hands it to OrderDetailAdapter. The line the user last
 * tapped is kept in orderDetail, which the edit, delete and swap paths read, so
 * onSelectActionClick must run before those dialogs. Shopping state lives in isShoppingStarted,
 * the adapter mode and a count-up timer started from a start time saved per order.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.os.Bundle
import android.os.Parcelable
import android.text.InputFilter
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.CreateIncompleteOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.CreateOrderDetailRequest
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.network.models.OrderDetail
import ge.lemondo.moitane.shopper.network.models.OrderDetailResponse
import ge.lemondo.moitane.shopper.network.models.OrderEditRequest
import ge.lemondo.moitane.shopper.network.models.Product
import ge.lemondo.moitane.shopper.network.models.SwapOrderDetailRequest
import ge.lemondo.moitane.shopper.presentation.base.BaseActivity
import ge.lemondo.moitane.shopper.presentation.orderdetails.additem.AddNewItemAdapter
import ge.lemondo.moitane.shopper.presentation.orderdetails.additem.AddNewItemFragment
import ge.lemondo.moitane.shopper.utils.CountUpTimer
import ge.lemondo.moitane.shopper.utils.DecimalDigitsInputFilter
import ge.lemondo.moitane.shopper.utils.savedOrderDetails
import java.util.Collections
import java.util.Date
import java.util.Locale

class OrderDetailsActivity : BaseActivity(), OrderDetailAdapter.ProductItemClickListener,
    IOrderDetailView,
    AddNewItemAdapter.AddProductListener,
    AlternateProductsAdapter.OnItemChecked {

    @JvmField
    var order: Order? = null
    /**
     * Becomes true either from the order status in iniStatus or from the start button. It decides
     * the adapter's shopping mode and whether onResume restarts the timer.
     */
    private var isShoppingStarted = false
    private var presenter: OrderDetailPresenter? = null
    private var startShoppingBtn: TextView? = null
    private var completeShoppingBtn: TextView? = null
    private var completeShoppingBtnLayout: LinearLayout? = null
    private var timerView: TextView? = null
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var adapter: OrderDetailAdapter? = null
    private var countUpTimer: CountUpTimer? = null
    private var sweetsLine: View? = null
    /**
     * Tracks the price the edit dialog last wrote, rounded to two decimals. The plus and minus
     * buttons recalculate only while the price field still equals this value.
     */
    private var priceFromQuantity: Double = 0.0
    private var comment: TextView? = null
    private var infoLabel: TextView? = null
    /**
     * Assigned in iniView, so nothing may touch it before iniView has run.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    private val date = Date()
    /**
     * Holds the line chosen through onSelectActionClick. The edit, delete and swap requests all
     * take their id from here.
     */
    private var orderDetail: OrderDetail? = null
    /**
     * Holds the alternative picked in the swap sheet, or null once it is unchecked.
     */
    private var checkedAlternativeProduct: Product? = null
    /**
     * The activity passes itself as the check listener, so picks in the swap sheet land in the
     * onItemChecked(Boolean, Product) override at the end.
     */
    private val productsAdapter = AlternateProductsAdapter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Enabled before super.onCreate so vector resources in the inflated layout can be loaded.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_details)
        iniView()
        setListeners()
    }

    override fun iniView() {
        // The presenter is created before fetchDetails is called on it. The fetch starts before
        // the views below are looked up.
        presenter = OrderDetailPresenter(this)
        order = getOrder()
        // The intent must carry a Serializable Order under "order", or the !! here throws.
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        startShoppingBtn = findViewById(R.id.order_detail_start_shopping_btn)
        completeShoppingBtnLayout = findViewById(R.id.order_detail_complete_shopping_btn_layout)
        completeShoppingBtn = findViewById(R.id.order_detail_complete_shopping_btn)
        timerView = findViewById(R.id.order_detail_timer)
        sweetsLine = findViewById(R.id.sweets_line)

        comment = findViewById(R.id.order_info)
        infoLabel = findViewById(R.id.order_info_label)

        swipeRefreshLayout = findViewById(R.id.order_detail_swiperefreshlayout)
        // The header shows the order id with a leading "#", e.g. "#1532".
        findViewById<TextView>(R.id.orderNumberLabel).text = "#" + order!!.id
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.sweetsRecyclerview).layoutManager = layoutManager
        // The lambda is handed an image source when a product image is tapped. It loads that image
        // center-cropped into the full-screen preview and makes the preview visible.
        adapter = OrderDetailAdapter(this) {
            Glide.with(this).load(it)
                .apply(RequestOptions().centerCrop())
                .into(findViewById<ImageView>(R.id.ivLargeImage))
            findViewById<FrameLayout>(R.id.layoutLargeImage).visibility = View.VISIBLE
        }.apply {
            // isShoppingStarted is still false here; iniStatus switches the adapter later if the
            // order is already being collected.
            startShopping(isShoppingStarted)
        }
        findViewById<RecyclerView>(R.id.sweetsRecyclerview).adapter = adapter;
        // The toggle is only registered as a drawer listener, with no toolbar. The drawer itself
        // is opened from the profile button.
        val mDrawerToggle = ActionBarDrawerToggle(
            this, findViewById<DrawerLayout>(R.id.mDrawerLayout), null,
            R.string.app_name, R.string.app_name
        )
        findViewById<DrawerLayout>(R.id.mDrawerLayout).addDrawerListener(mDrawerToggle)
        // Must run after adapter and completeShoppingBtnLayout are assigned, because iniStatus
        // uses both.
        iniStatus()

        // The swap sheet cannot be hidden. It starts collapsed and is expanded only from the
        // action dialog.
        bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById<ConstraintLayout>(R.id.layoutSwap))
        bottomSheetBehavior.isHideable = false
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        findViewById<FrameLayout>(R.id.layoutLargeImage).setOnClickListener {
            findViewById<FrameLayout>(R.id.layoutLargeImage).visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.rvSwapProducts).layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        findViewById<RecyclerView>(R.id.rvSwapProducts).adapter = productsAdapter
        findViewById<RecyclerView>(R.id.rvSwapProducts).addItemDecoration(SpaceItemDecoration(this, R.dimen.alternate_products_margin,
            R.dimen.alternate_products_margin, R.dimen.alternate_products_margin_void, R.dimen.alternate_products_margin_void))
        (findViewById<RecyclerView>(R.id.rvSwapProducts).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun iniStatus() {
        // Compared without regard to case, so "collecting" also counts as already started.
        if (order!!.orderStatus.equals("Collecting", true)) {
            isShoppingStarted = true
            adapter?.startShopping(isShoppingStarted)
            completeShoppingBtnLayout!!.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        // A new timer is built on each resume. Its callback writes hh:mm:ss and a background color
        // into timerView.
        countUpTimer = CountUpTimer(object : CountUpTimer.UpdateListener {
            override fun onUpdate(hour: String, minute: String, second: String, color: Int) {
                timerView!!.setBackgroundColor(color)
                timerView!!.text = "$hour:$minute:$second"
            }
        })
        if (isShoppingStarted) {
            // The timer is shown only for orders accepted on this device. It resumes from the
            // stored start time, so the elapsed time keeps counting across pauses.
            if (LocalDataProvider.orderAcceptedWithThisPhone(this, order!!.id)) {
                timerView!!.visibility = View.VISIBLE
                countUpTimer?.start(LocalDataProvider.getOrderDateLong(this, order!!.id))
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stopping here, paired with the rebuild in onResume, keeps the timer from running while
        // the screen is paused.
        countUpTimer?.stop()
    }


    fun getOrder(): Order {
        // Throws if the extra is missing or holds a different type.
        return intent.getSerializableExtra("order") as Order
    }

    override fun setListeners() {

        findViewById<View>(R.id.order_detail_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.tvSwapOrderUpdate).setOnClickListener {
            // checkedAlternativeProduct is null until an alternative is checked and again once it
            // is unchecked; a swap from the sheet always asks for quantity 1.
            if (checkedAlternativeProduct != null) {
                // The sheet and its overlay are closed before the swap request goes out. The
                // refreshed list then arrives through onSwapOrderDetailSuccess.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                findViewById<View>(R.id.overlayView).visibility = View.GONE
                val json = SwapOrderDetailRequest()
                json.orderDetailId = orderDetail!!.id
                json.productId = checkedAlternativeProduct!!.id
                json.quantity = 1
                presenter!!.swapOrderDetail(json, LocalDataProvider.getToken(this))
            }
        }
        findViewById<View>(R.id.order_detail_profile).setOnClickListener {
            findViewById<DrawerLayout>(R.id.mDrawerLayout).openDrawer(Gravity.END)
        }
        swipeRefreshLayout!!.setOnRefreshListener {
            // Pull-to-refresh refetches the details. onGetProducts stops the spinner once the list
            // arrives.
            presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        }
        findViewById<View>(R.id.order_detail_add_product).setOnClickListener {
            val newItemMethodFragment = AddNewItemFragment()
            val arguments = Bundle()
            // The shop id is passed under the key "orderId".
            arguments.putInt("orderId", order!!.shopId)
            // The cast needs details to be an ArrayList at runtime; onGetProducts replaces it with
            // a sorted copy of the list the presenter delivers.
            arguments.putParcelableArrayList("order_details", order!!.details as java.util.ArrayList<out Parcelable?>)
            newItemMethodFragment.arguments = arguments
            // The fragment is added on top of the root layout and pushed to the back stack, so
            // back removes it and leaves this screen underneath.
            supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.fragment_bottom_out_anim, 0, R.anim.fragment_bottom_out_anim)
                .add(R.id.order_detail_root_layout, newItemMethodFragment).addToBackStack(null).commit()
        }
        startShoppingBtn!!.setOnClickListener {
            // Shows the finish button, turns on the adapter's shopping mode and tells the server
            // the order was accepted.
            completeShoppingBtnLayout!!.visibility = View.VISIBLE
            isShoppingStarted = true
            timerView!!.visibility = View.VISIBLE
            adapter!!.startShopping(isShoppingStarted)
            presenter!!.orderAccepted(order!!.id, LocalDataProvider.getToken(this))
            // The start time is saved before the timer starts, because start reads that saved
            // value back.
            LocalDataProvider.saveOrderStartDate(this, order!!.id, Date().time)
            countUpTimer!!.start(LocalDataProvider.getOrderDateLong(this, order!!.id))
        }
        completeShoppingBtn!!.setOnClickListener {
            showFinishShoppingDialog()
        }

        findViewById<ImageView>(R.id.ivSwapClose).setOnClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            findViewById<View>(R.id.overlayView).visibility = View.GONE
        }
    }


    private fun showSelectTheActionDialog(orderDetail: OrderDetail?) {
        // Views are looked up only after show(), since the dialog's content view exists only from
        // then on. A null lookup makes the method return without wiring buttons.
        val dialog: AlertDialog = AlertDialog.Builder(this).setView(R.layout.dialog_choose_the_action).create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_rounded_corner_bg))
        }
        dialog.show()

        val editProductBtn = dialog.findViewById<TextView>(R.id.choose_action_edit_btn)
        val deleteBtn = dialog.findViewById<TextView>(R.id.choose_action_delete_btn)
        val closeBtn = dialog.findViewById<ImageView>(R.id.x_button)
        if (closeBtn == null || editProductBtn == null || deleteBtn == null) return
        editProductBtn.setOnClickListener {
            dialog.dismiss()
            showEditProductDialog()
        }
        dialog.findViewById<TextView>(R.id.choose_action_swap_btn)!!.setOnClickListener {
            dialog.dismiss()
            // Nothing happens when the line has no alternative list. An empty list opens the
            // add-item screen in swap mode, and a non-empty one fills the swap sheet.
            orderDetail?.alternativeProducts?.let {
                Log.e("oid, pid", orderDetail.id.toString() + " " + orderDetail.productId.toString())
                if (it.isEmpty()) {
                    val newItemMethodFragment = AddNewItemFragment()
                    val arguments = Bundle()
                    arguments.putInt("orderId", order!!.shopId)
                    arguments.putParcelableArrayList("order_details", order!!.details as java.util.ArrayList<out Parcelable?>)
                    // The flag makes the add screen report through onAddProductClick with
                    // isFromSwap set, which returns early, and through onItemSwaped.
                    arguments.putBoolean("is_from_swap", true)
                    newItemMethodFragment.arguments = arguments
                    supportFragmentManager.beginTransaction().setCustomAnimations(0, R.anim.fragment_bottom_out_anim, 0, R.anim.fragment_bottom_out_anim)
                        .add(R.id.order_detail_root_layout, newItemMethodFragment).addToBackStack(null).commit()
                } else {
                    // Fills the sheet with the alternatives. Checking one sets
                    // checkedAlternativeProduct, which the update button then swaps in.
                    productsAdapter.setItems(it)
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    findViewById<View>(R.id.overlayView).visibility = View.VISIBLE
                }
            }
        }
        closeBtn.setOnClickListener {
            dialog.dismiss()
        }

        deleteBtn.setOnClickListener {
            dialog.dismiss()
            showConfirmRemoveDialog()
        }
    }

    private fun showEditProductDialog() {
        val dialog: AlertDialog = AlertDialog.Builder(this).setView(R.layout.edit_product_layout).create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_rounded_corner_bg))
        }
        dialog.show()
        val updateBtn = dialog.findViewById<TextView>(R.id.update_btn)
        val minus = dialog.findViewById<TextView>(R.id.minus)
        val plus = dialog.findViewById<TextView>(R.id.plus)
        val quantity = dialog.findViewById<TextView>(R.id.count)
        val updatePrice = dialog.findViewById<AppCompatEditText>(R.id.update_item_price_label)
        val moitanePrice = dialog.findViewById<TextView>(R.id.txt_moitane_price)
        val productImage = dialog.findViewById<ImageView>(R.id.edit_product_image)
        val productname = dialog.findViewById<TextView>(R.id.edit_product_name)
        val closeBtn = dialog.findViewById<ImageView>(R.id.edit_product_x_button)

        val comment = dialog.findViewById<AppCompatEditText>(R.id.edit_product_weight_input)


        if (comment == null || closeBtn == null || productImage == null || productname == null || updatePrice == null ||
            updateBtn == null || plus == null || minus == null || quantity == null
        ) return

        // Shows the line's comment. If the comment is null or empty, it falls back to
        // productSellType.
        comment.setText(if (orderDetail!!.comment != null) if ((orderDetail!!.comment ?: "").equals("")) orderDetail!!.productSellType else orderDetail!!.comment else orderDetail!!.productSellType)
        updatePrice.setText("%.2f".format(Locale.US, orderDetail!!.productFullPrice))
        moitanePrice?.apply {
            if (orderDetail!!.priceExtra != null && orderDetail!!.priceExtra!! > 0) {
                // Adds the extra per unit for every unit. For example, full price 10.00, extra
                // 0.50 and quantity 3 show 11.50; with no positive extra, the full price is shown.
                text = "%.2f".format(Locale.US, orderDetail!!.productFullPrice + orderDetail!!.priceExtra!! * orderDetail!!.productQuantity)
            } else text = "%.2f".format(Locale.US, orderDetail!!.productFullPrice)
        }

        updatePrice.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter())

        Glide.with(this).load(orderDetail!!.productImageUrl).apply(RequestOptions().centerCrop()).into(productImage)
        quantity.text = orderDetail!!.productQuantity.toString()
        // Starts equal to the text just put in updatePrice, so the first plus or minus tap passes
        // the match check.
        priceFromQuantity = "%.2f".format(Locale.US, orderDetail!!.productFullPrice).toDouble()
        productname.text = orderDetail!!.productName
        updateBtn.setOnClickListener {
            // A null comment or a price that is empty or only spaces ends the tap with no request.
            if (
                comment.text == null ||
                updatePrice.text == null ||
                updatePrice.text.toString().replace(" ", "") == ""
            ) return@setOnClickListener

            if (
                updatePrice.text == null ||
                updatePrice.text.toString() == ""

            ) {
                Toast.makeText(this, "EMPTY FIELD", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            val item = OrderEditRequest()
            // The quantity comes from the count text that the plus and minus buttons maintain.
            item.quantity = quantity.text.toString().toInt()
            item.comment = comment.text.toString()
            item.price = updatePrice.text.toString().toDouble()

            // The edit applies to the line stored by onSelectActionClick. The dialog closes right
            // after the request is sent.
            item.orderDetailId = orderDetail!!.id
            presenter!!.editOrder(item, LocalDataProvider.getToken(this))
            dialog.dismiss()
        }

        minus.setOnClickListener {

            val quantityValue = quantity.text.toString().toInt()
            var discountedPrice = 0.0
            var discountedPriceMoitane = 0.0
            var priceExtra = 0.0

            if (orderDetail!!.priceExtra != null) {
                priceExtra = orderDetail!!.priceExtra!!
            }

            if (
                updatePrice.text != null &&
                updatePrice.text.toString() != ""
            ) {
                // Takes one unit price off the shown price. For example, 10.00 with unit price
                // 2.50 gives 7.50.
                discountedPrice = updatePrice.text.toString().toDouble() - orderDetail!!.productPrice
            }

            if (
                updatePrice.text != null &&
                updatePrice.text.toString() != ""
            ) {
                // Reads the second price label and takes off one unit price plus the extra. For
                // example, 11.50 minus 2.50 minus 0.50 gives 8.50.
                discountedPriceMoitane = moitanePrice?.text.toString().toDouble() - orderDetail!!.productPrice - priceExtra
            }

            // The count stops at 0, while the price is clamped to 0 just below.
            if (quantityValue > 0)
                quantity.text = (quantityValue - 1).toString()
            if (discountedPrice < 0) {
                discountedPrice = 0.0
            }
            if (discountedPrice > -1) {
                // Prices are only recalculated while the shown price still matches the tracked one
                if (priceFromQuantity == "%.2f".format(Locale.US, (updatePrice.text.toString().toDouble())).toDouble()) {
                    priceFromQuantity = "%.2f".format(Locale.US, (discountedPrice)).toDouble()
                    updatePrice.setText("%.2f".format(Locale.US, (discountedPrice)))
                    moitanePrice?.text = "%.2f".format(Locale.US, (discountedPriceMoitane))
                } else {
                    // When the field no longer matches the tracked price, neither price view is
                    // changed on this tap and the tracked value is overwritten.
                    priceFromQuantity = -632.0
                }
            }
        }
        plus.setOnClickListener {

            val quantityValue = quantity.text.toString().toInt()
            var discountedPrice = 0.0
            var discountedPriceMoitane = 0.0
            var priceExtra = 0.0

            if (orderDetail!!.priceExtra != null) {
                priceExtra = orderDetail!!.priceExtra!!
            }

            if (
                updatePrice.text != null &&
                updatePrice.text.toString() != ""
            ) {
                // Adds one unit price to the shown price. For example, 7.50 with unit price 2.50
                // gives 10.00.
                discountedPrice = updatePrice.text.toString().toDouble() + orderDetail!!.productPrice
            }

            if (
                updatePrice.text != null &&
                updatePrice.text.toString() != ""
            ) {
                // The second label grows by a unit price plus the extra. For example, 8.50 plus
                // 2.50 plus 0.50 gives 11.50.
                discountedPriceMoitane = moitanePrice?.text.toString().toDouble() + orderDetail!!.productPrice + priceExtra
            }

            // The count has no upper bound here.
            quantity.text = (quantityValue + 1).toString()
            if (discountedPrice > -1) {
                if (priceFromQuantity == "%.2f".format(Locale.US, (updatePrice.text.toString().toDouble())).toDouble()) {
                    priceFromQuantity = "%.2f".format(Locale.US, (discountedPrice)).toDouble()
                    updatePrice.setText("%.2f".format(Locale.US, (discountedPrice)))
                    moitanePrice?.text = "%.2f".format(Locale.US, (discountedPriceMoitane))
                } else {
                    // As in the minus handler, a mismatch leaves both price views unchanged and
                    // overwrites the tracked value.
                    priceFromQuantity = -632.0
                }
            }
        }

        closeBtn.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun showConfirmRemoveDialog() {
        val dialog: AlertDialog = AlertDialog.Builder(this).setView(R.layout.delete_product_dialog).create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_rounded_corner_bg))
        }
        dialog.show()

        val btnCancel = dialog.findViewById<TextView>(R.id.dialog_cancel_btn)
        val btnOk = dialog.findViewById<TextView>(R.id.dialog_confirm_btn)
        val btnX = dialog.findViewById<ImageView>(R.id.x_button)
        if (btnX == null || btnCancel == null || btnOk == null) return
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnX.setOnClickListener {
            dialog.dismiss()
        }

        btnOk.setOnClickListener {
            // Deletes the line stored by onSelectActionClick. The refetch and toast happen in
            // onOrderDetailRemoved.
            presenter!!.deleteOrderDetail(orderDetail!!.id, null, LocalDataProvider.getToken(this))
            dialog.dismiss()
        }
    }

    private fun showFinishShoppingDialog() {
        // Reuses the delete dialog layout, swapping in a finish question, a different button
        // background and the "Finish" label.
        val dialog: AlertDialog = AlertDialog.Builder(this).setView(R.layout.delete_product_dialog).create()
        if (dialog.window != null) {
            dialog.window!!.setBackgroundDrawable(resources.getDrawable(R.drawable.dialog_rounded_corner_bg))
        }
        dialog.show()

        val btnCancel = dialog.findViewById<TextView>(R.id.dialog_cancel_btn)
        val btnOk = dialog.findViewById<TextView>(R.id.dialog_confirm_btn)
        val question = dialog.findViewById<TextView>(R.id.delete_product_question_label)
        val btnX = dialog.findViewById<ImageView>(R.id.x_button)
        if (btnX == null || btnOk == null) return
        // The wording depends on whether the adapter reports every item collected.
        if (adapter!!.isAllItemCollected()) {
            question!!.text = "Are you sure you want to finish the order?"
        } else {
            question!!.text = "Are you sure you want to finish the order? There are still products left"
        }
        btnOk.background = resources.getDrawable(R.drawable.sign_in_button_bg)
        btnOk.text = "Finish"
        btnCancel!!.setOnClickListener {
            dialog.dismiss()
        }
        btnX.setOnClickListener {
            dialog.dismiss()
        }

        btnOk.setOnClickListener {
            // onOrderDetailCollected then clears the saved start time and leaves the screen.
            presenter!!.orderCollected(order!!.id, LocalDataProvider.getToken(this))
            dialog.dismiss()
        }
    }


    override fun onSelectActionClick(orderDetail: OrderDetail) {
        // Stored before the dialog opens, because every action in it reads this field rather than
        // the argument.
        this.orderDetail = orderDetail
        showSelectTheActionDialog(orderDetail)
    }

    override fun scrolltoPosition(position: Int) {
        findViewById<RecyclerView>(R.id.sweetsRecyclerview).smoothScrollToPosition(position)
    }

    override fun checkedOrderDetail(id: Int) {
        // Checking and unchecking a line only send requests. The list is refreshed through
        // onCheckedSuccess.
        presenter!!.checkOrderDetail(id, LocalDataProvider.getToken(this))
    }

    override fun uncheckOrderDetail(id: Int) {
        presenter!!.uncheckOrderDetail(id, LocalDataProvider.getToken(this))
    }

    override fun onOrderDetailRemoved() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        Toast.makeText(this, "ORDER REMOVED", Toast.LENGTH_LONG).show()
    }

    override fun onOrderDetailUpdated() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        Toast.makeText(this, "ORDER UPDATED", Toast.LENGTH_LONG).show()
    }

    override fun onOrderDetailAccepted() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        Toast.makeText(this, "ORDER ACCEPTED", Toast.LENGTH_LONG).show()
    }

    override fun onOrderDetailCollected() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
        Toast.makeText(this, "ORDER COLLECTED", Toast.LENGTH_LONG).show()
        // The start time is removed so the timer cannot resume for this order, and then the screen
        // closes.
        LocalDataProvider.removeOrderStartDate(this, order!!.id)
        onBackPressed()
    }

    override fun onOrderDetailAdded() {
        Toast.makeText(this, "PRODUCT ADDED", Toast.LENGTH_LONG).show()
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
    }

    override fun onSwapOrderDetailSuccess() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
    }

    override fun onCheckedSuccess() {
        presenter!!.fetchDetails(order!!.id, LocalDataProvider.getToken(this))
    }

    override fun onGetProducts(products: List<OrderDetail>) {
        val orderDetails = products.toMutableList()
        // Sorts by categoryId ascending. The sort is stable, so categories [3, 1, 3] become [1, 3,
        // 3] with the two 3s in their original order.
        Collections.sort(orderDetails) { o1, o2 -> o1.categoryId.compareTo(o2.categoryId) }
        order!!.details = orderDetails
        // Replaces the contents of the shared savedOrderDetails list rather than the list itself.
        savedOrderDetails.clear()
        savedOrderDetails.addAll(orderDetails)
        adapter!!.setOrderDetails(orderDetails)
        // Ends a pull-to-refresh that triggered this fetch.
        if (swipeRefreshLayout!!.isRefreshing) swipeRefreshLayout!!.isRefreshing = false
        // Sums productFullPrice over all lines. For example, 4.50 and 10.00 show "Estimated total:
        // 14.50₾".
        var sum = 0.0
        for (detail in orderDetails) {
            sum += detail.productFullPrice
        }
        findViewById<TextView>(R.id.tv_full_price).text = "Estimated total: ${"%.2f".format(Locale.US, sum)}₾"
    }

    override fun onGetOrderDetailResponse(orderDetailResponse: OrderDetailResponse) {
        if (order != null) {
            // The total is stored on the order as a string.
            order!!.totalPrice = orderDetailResponse.totalPrice.toString()
        }
        // The navigation fragment is updated only if one is attached under that tag.
        val fragment = supportFragmentManager.findFragmentByTag("navigation_fragment") as NavigationFragment?
        if (fragment != null) fragment.update()
        // The comment and shop card views are only ever made visible here. A later response
        // without them leaves them as they were.
        if (!TextUtils.isEmpty(orderDetailResponse.comment)) {
            infoLabel?.visibility = View.VISIBLE
            comment?.visibility = View.VISIBLE
            comment?.text = orderDetailResponse.comment
        }

        if (orderDetailResponse.shopCardNumber != null && orderDetailResponse.shopCardNumber!!.isNotEmpty()) {
            findViewById<TextView>(R.id.shop_card_number).visibility = View.VISIBLE
            findViewById<TextView>(R.id.shop_card_number_label).visibility = View.VISIBLE
            findViewById<TextView>(R.id.shop_card_number).text = orderDetailResponse.shopCardNumber
        }
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {

    }

    override fun onDestroy() {
        // Drops the presenter reference before the activity is torn down.
        presenter = null
        super.onDestroy()
    }

    override fun onAddProductClick(items: HashMap<Int, Int>, isFromSwap: Boolean) {
        // In swap mode the chosen products are swapped when the add screen closes, not added.
        if (isFromSwap) return
        // Each entry maps a product id to a quantity and becomes its own add request, so the adds
        // reach the server one call at a time.
        items.forEach {
            val request = CreateOrderDetailRequest()
            request.orderId = order!!.id
            request.productId = it.key
            request.comment = null
            request.quantity = it.value
            presenter!!.addOrderDetail(request, LocalDataProvider.getToken(this))
        }
    }

    override fun onItemSwaped(swapedItems: HashMap<Int, Int>) {
        // Every entry is swapped against the same stored line, using the entry's product id and
        // quantity.
        swapedItems.forEach {
            val json = SwapOrderDetailRequest()
            json.orderDetailId = orderDetail!!.id
            json.productId = it.key
            json.quantity = it.value
            presenter!!.swapOrderDetail(json, LocalDataProvider.getToken(this))
        }
    }

    override fun onAddNewProductClick(
        productName: String,
        price: Double?,
        quantity: Int,
        sellType: String
    ) {
        // A missing price counts as 0.0, and the line total is quantity times price. For example,
        // 3 × 2.50 gives 7.50.
        presenter!!.addNewOrderDetail(
            CreateIncompleteOrderDetailRequest(
                order!!.id, productName, sellType,
                price ?: 0.0, quantity, (quantity * (price ?: 0.0)), ""
            ),
            LocalDataProvider.getToken(this)
        )
    }

    /**
     * Keyed by order detail id, the map holds whether to check or uncheck each one.
     */
    override fun onItemChecked(products: HashMap<Int, Boolean>) {
        // Each entry sends its own request, and each success triggers a refetch through
        // onCheckedSuccess.
        products.forEach {
            if (it.value) {
                presenter!!.checkOrderDetail(it.key, LocalDataProvider.getToken(this))
            } else {
                presenter!!.uncheckOrderDetail(it.key, LocalDataProvider.getToken(this))
            }
        }
    }

    override fun onBackPressed() {
        // Back first closes the full-screen image preview, and only a second press leaves the
        // screen.
        if (findViewById<FrameLayout>(R.id.layoutLargeImage).visibility == View.VISIBLE) {
            findViewById<FrameLayout>(R.id.layoutLargeImage).visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Intentionally left empty; nothing happens on this screen when an item's remove is clicked.
     */
    override fun onItemRemoveClick(id: Int) {}

    override fun onItemAddClick(id: Int) {}

    override fun envUrl(): String {
        // Returns the base activity's URL unchanged.
        return getUrl()
    }

    override fun onItemChecked(isChecked: Boolean, product: Product) {
        // Unchecking any product clears the selection, so the update button sends nothing until
        // another product is checked.
        checkedAlternativeProduct = if (isChecked) product
        else null
    }
}
