/*
 * Drives OrderDetailsActivity against the test backend, signed in before every test. open passes
 * the order, as the orders list fetches it, in the "order" extra and waits until there is one row
 * per backend detail. Rows are items grouped by category, and the first item of each category
 * carries a header with its collected count. Tests act through the rows, the action and edit
 * dialogs, the swap sheet and the add screen, then check the backend's stored details and its log
 * of "METHOD /path" requests. Checks and edits start reloads, so settle waits for the app's OkHttp
 * calls to drain twice, with idling in between.
 */
package ge.lemondo.moitane.shopper.presentation

import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import backend.MoitaneBackend
import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.api.RetrofitClient
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.orderdetails.OrderDetailsActivity
import ge.lemondo.moitane.shopper.presentation.orderdetails.additem.AddNewItemFragment
import ge.lemondo.moitane.shopper.presentation.qrscan.QRScanActivity
import ge.lemondo.moitane.shopper.utils.savedOrderDetails
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderDetailsTest : AppTest() {

    private lateinit var controller: ActivityController<OrderDetailsActivity>
    /**
     * Follows whichever controller was assigned last, including the one that
     * finishCollectsTheOrderAndTheActiveListReloads launches itself.
     */
    private val activity get() = controller.get()
    private val list get() = activity.findViewById<RecyclerView>(R.id.sweetsRecyclerview)

    @Before
    fun signInFirst() {
        signIn()
    }

    /** Opens the order's details as the active list does, with the order as its "order" extra. */
    private fun open(id: Int) {
        // Sets controller here, so every helper below acts on the screen opened last.
        controller = launch(OrderDetailsActivity::class.java,
            Intent(context, OrderDetailsActivity::class.java).putExtra("order", order(id)))
        // The adapter count equals the number of details, so headers sit on item rows rather than
        // being extra rows.
        waitUntil("the items show") { list.adapter!!.itemCount == backend.order(id)!!.details.size }
    }

    private fun row(position: Int): View {
        // A position has no view holder until the list has laid it out, so it is polled.
        waitUntil("row $position shows") { list.findViewHolderForAdapterPosition(position) != null }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun dialogClick(id: Int) {
        // Acts on the newest dialog only, so each call must follow the tap that opened that
        // dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Matches on product id, so null means the order no longer holds that product. When two
     * details share a product, the first one is taken.
     */
    private fun detail(order: Int, product: Int) = backend.order(order)!!.details.find { it.productId == product }

    @Test
    fun showsItemsByCategoryWithTotalsCommentAndLargeImage() {
        open(101)
        // Order 101 has one Fruit item and two Dairy items. Counts read collected/total, and the
        // second Dairy item, at row 2, shows no header.
        assertEquals("Fruit", row(0).text(R.id.category_name))
        assertEquals("0/1 Items", row(0).text(R.id.sweets_item_count))
        assertEquals("Dairy", row(1).text(R.id.category_name))
        assertEquals("0/2 Items", row(1).text(R.id.sweets_item_count))
        assertFalse(row(2).findViewById<View>(R.id.category_count_bar).visible())
        assertEquals("Estimated total: 20.60₾", activity.findViewById<TextView>(R.id.tv_full_price).text)
        assertEquals("Ring twice", activity.findViewById<TextView>(R.id.order_info).text)
        assertEquals("7001 2345", activity.findViewById<TextView>(R.id.shop_card_number).text)
        assertTrue(activity.findViewById<View>(R.id.shop_card_number).visible())

        // The icon opens a full-size image. Back closes that image instead of leaving the
        // activity.
        row(0).findViewById<View>(R.id.product_adapter_item_icon).performClick()
        val large = activity.findViewById<View>(R.id.layoutLargeImage)
        assertTrue(large.visible())
        activity.onBackPressed()
        assertFalse(large.visible())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun startShoppingAcceptsTheOrderChecksItemsAndCollapsesCategories() {
        open(101)
        // Start shopping moves the backend order to Collecting, marks it accepted with this phone
        // and shows a timer from zero.
        activity.findViewById<View>(R.id.order_detail_start_shopping_btn).performClick()
        waitUntil("the order is accepted") { backend.order(101)!!.orderStatus == "Collecting" }
        assertTrue(LocalDataProvider.orderAcceptedWithThisPhone(context, 101))
        val timer = activity.findViewById<TextView>(R.id.order_detail_timer)
        assertTrue(timer.visible())
        assertTrue(timer.text.startsWith("00:00:"))

        // Checking row 1 checks product 21 on the backend. settle then waits out the reload before
        // the Dairy count shows 1/2.
        row(1).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        waitUntil("the item is checked") { detail(101, 21)!!.checked }
        settle()
        assertEquals("1/2 Items", row(1).text(R.id.sweets_item_count))

        // Tapping a category header collapses it, hiding that row's item container.
        row(0).findViewById<View>(R.id.category_count_bar).performClick()
        idle()
        assertFalse(row(0).findViewById<View>(R.id.order_detail_container).visible())

        // 125_000 ms back is 2 min 5 s. After the stop and restart, the timer must follow the
        // stored start and read 00:02:ss.
        LocalDataProvider.saveOrderStartDate(context, 101, System.currentTimeMillis() - 125_000)
        controller.pause().stop().restart().start().resume()
        idle()
        assertTrue(timer.text.startsWith("00:02:"))
    }

    /** Opens order 102 and the edit dialog of its last item, Chocolate. */
    private fun editChocolate(): android.app.Dialog {
        open(102)
        // Row 2 of order 102 is Chocolate, product 51 at 3.60. Its dot opens the action dialog,
        // and edit opens the dialog returned here.
        row(2).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_edit_btn)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun editChangesQuantityPriceAndComment() {
        val dialog = editChocolate()
        assertEquals("3.60", dialog.findViewById<EditText>(R.id.update_item_price_label).text.toString())
        // Plus raises the count to 2, and the price field follows it: 2 × 3.60 = 7.20.
        dialog.findViewById<View>(R.id.plus).performClick()
        assertEquals("2", dialog.findViewById<TextView>(R.id.count).text)
        assertEquals("7.20", dialog.findViewById<EditText>(R.id.update_item_price_label).text.toString())
        // The weight field's text is sent as the item's comment.
        dialog.findViewById<EditText>(R.id.edit_product_weight_input).setText("dark")
        dialogClick(R.id.update_btn)
        waitUntil("the item is updated") { detail(102, 51)!!.quantity == 2 }
        // The backend stores the line total, 7.2. The reloaded row shows it with two decimals and
        // the ₾ sign.
        assertEquals(7.2, detail(102, 51)!!.fullPrice!!, 0.001)
        assertEquals("dark", detail(102, 51)!!.comment)
        waitUntil("the list reloads") { row(2).text(R.id.product_price) == "7.20₾" }
    }

    @Test
    fun editPricesFollowTheCountUntilTypedAndAnEmptyPriceSendsNothing() {
        val dialog = editChocolate()
        val price = dialog.findViewById<EditText>(R.id.update_item_price_label)
        val count = dialog.findViewById<TextView>(R.id.count)
        val shown = { "${count.text} ${price.text}" }
        // From 1, minus gives 0 and a price of 0.00. A second minus stays at 0, so the count never
        // goes below zero.
        dialog.findViewById<View>(R.id.minus).performClick()
        assertEquals("0 0.00", shown())
        dialog.findViewById<View>(R.id.minus).performClick()
        assertEquals("0 0.00", shown())
        // Plus from 0 brings back 1 and the unit price of 3.60.
        dialog.findViewById<View>(R.id.plus).performClick()
        assertEquals("1 3.60", shown())
        // Once a price has been typed, plus changes only the count, so 2 items still show 5.00.
        price.setText("5.00")
        dialog.findViewById<View>(R.id.plus).performClick()
        assertEquals("2 5.00", shown())

        // A blank price keeps the dialog open and sends no edit request.
        price.setText(" ")
        dialogClick(R.id.update_btn)
        assertTrue(dialog.isShowing)
        assertFalse(backend.requests.contains("PUT /Shopper/edit-order-detail"))
    }

    @Test
    fun itemsArrivingCheckedCountAsCollectedUntilUnchecked() {
        open(102)
        // Order 102 arrives with one of its two first-category items already checked, so it reads
        // 1/2. Unchecking lowers the count at once, before the backend is seen to uncheck product
        // 41.
        assertEquals("1/2 Items", row(0).text(R.id.sweets_item_count))
        row(0).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        assertEquals("0/2 Items", row(0).text(R.id.sweets_item_count))
        waitUntil("the item is unchecked") { !detail(102, 41)!!.checked }
    }

    @Test
    fun aHeaderRowScrolledIntoAnotherCategoryShowsThatCategorysCount() {
        // Fifteen extra product-41 details go in after the first two, and six product-51 details
        // go at the end. The first category then spans rows 0–16, which is 17 items. Sweets starts
        // at row 17 with 1 + 6 = 7 items, and the distinct ids 500+ and 600+ keep the details
        // apart.
        val details = backend.order(102)!!.details
        repeat(15) { details.add(2, MoitaneBackend.Detail().apply { id = 500 + it; productId = 41 }) }
        repeat(6) { details.add(MoitaneBackend.Detail().apply { id = 600 + it; productId = 51 }) }
        open(102)
        // Far enough for the first header's row to come back as the Sweets header at 17.
        repeat(10) { list.scrollBy(0, 50); idle() }
        // Checking row 16 changes only the first category, so the header at 17 must still show
        // Sweets' own 0/7.
        row(16).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        assertEquals("0/7 Items", row(17).text(R.id.sweets_item_count))
    }

    @Test
    fun finishAsksWithoutWarningOnceEveryItemIsCollected() {
        open(101)
        activity.findViewById<View>(R.id.order_detail_start_shopping_btn).performClick()
        // Rows 0 to 3 are all four items of order 101.
        for (position in 0..3) {
            row(position).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        }
        waitUntil("every item is checked") { backend.order(101)!!.details.all { it.checked } }
        settle()
        activity.findViewById<View>(R.id.order_detail_complete_shopping_btn).performClick()
        // With every item collected, the finish question carries no warning about products left.
        assertEquals("Are you sure you want to finish the order?",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.delete_product_question_label).text)
    }

    @Test
    fun deleteRemovesTheItem() {
        open(102)
        // Row 1 of order 102 is product 42. Deleting it leaves two rows.
        row(1).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_delete_btn)
        dialogClick(R.id.dialog_confirm_btn)
        waitUntil("the list reloads") { list.adapter!!.itemCount == 2 }
        assertEquals(null, detail(102, 42))
    }

    @Test
    fun changesTheServerRefusesAreNotShownAsDone() {
        open(102)
        // The order now belongs to another phone, so the backend refuses each change below:
        // delete, edit, swap, a custom product and finishing.
        backend.order(102)!!.shopper = "995000000000"
        row(1).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_delete_btn)
        dialogClick(R.id.dialog_confirm_btn)
        row(2).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_edit_btn)
        dialogClick(R.id.update_btn)
        row(1).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_swap_btn)
        val alternatives = activity.findViewById<RecyclerView>(R.id.rvSwapProducts)
        waitUntil("the alternatives show") { alternatives.findViewHolderForAdapterPosition(0) != null }
        alternatives.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        activity.findViewById<View>(R.id.tvSwapOrderUpdate).performClick()
        activity.findViewById<View>(R.id.order_detail_add_product).performClick()
        idle()
        search("kiwi")
        addScreen().requireView().findViewById<View>(R.id.tvProductName).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.update_item_price_label).setText("4.5")
        dialogClick(R.id.update_btn)
        activity.findViewById<View>(R.id.order_detail_complete_shopping_btn).performClick()
        dialogClick(R.id.dialog_confirm_btn)
        settle()
        // The single details request is the one from open. None of the refused changes starts a
        // reload, shows a toast or closes the screen.
        assertEquals(1, backend.requests.count { it == "GET /Shopper/OrderDetails" })
        assertEquals(0, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun swapPicksAnAlternativeFromTheSheet() {
        open(102)
        row(1).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_swap_btn)
        // Swap on an item with alternatives opens a sheet of them behind an overlay, with Water
        // first.
        assertTrue(activity.findViewById<View>(R.id.overlayView).visible())
        val alternatives = activity.findViewById<RecyclerView>(R.id.rvSwapProducts)
        waitUntil("the alternatives show") { alternatives.findViewHolderForAdapterPosition(0) != null }
        val water = alternatives.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("Water", water.text(R.id.tvProduct))
        // Update before a choice is made leaves the sheet open.
        activity.findViewById<View>(R.id.tvSwapOrderUpdate).performClick()
        assertTrue(activity.findViewById<View>(R.id.overlayView).visible())
        water.performClick()
        activity.findViewById<View>(R.id.tvSwapOrderUpdate).performClick()
        // The swap replaces product 42 with Water, product 41, so 41 appears twice, and only one
        // swap request is sent.
        waitUntil("the item is swapped") { backend.order(102)!!.details.count { it.productId == 41 } == 2 }
        assertEquals(null, detail(102, 42))
        assertEquals(1, backend.requests.count { it == "POST /Shopper/swap-order-detail" })
    }

    /** Opens order 101 and taps its add button. */
    private fun openAddScreen() {
        open(101)
        activity.findViewById<View>(R.id.order_detail_add_product).performClick()
        idle()
    }

    /**
     * single fails unless exactly one add screen is attached.
     */
    private fun addScreen() = activity.supportFragmentManager.fragments.filterIsInstance<AddNewItemFragment>().single()

    private fun search(text: String): RecyclerView {
        // Setting the text starts the search. The wait ends once a products request has been
        // logged and the loader is hidden.
        val screen = addScreen().requireView()
        screen.findViewById<EditText>(R.id.new_item_input).setText(text)
        val results = screen.findViewById<RecyclerView>(R.id.new_item_recyclerview)
        waitUntil("the search answers") { backend.requests.contains("GET /Shopper/products") && !screen.findViewById<View>(R.id.loader).visible() }
        return results
    }

    private fun RecyclerView.result(position: Int): View {
        waitUntil("result $position shows") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun swapWithoutAlternativesSwapsFromTheAddScreen() {
        open(102)
        // Swapping Chocolate opens the add screen flagged is_from_swap instead of the sheet.
        row(2).findViewById<View>(R.id.product_adapter_dot_layout).performClick()
        dialogClick(R.id.choose_action_swap_btn)
        assertTrue(addScreen().requireArguments().getBoolean("is_from_swap"))
        // Lemon, product 42, is picked with quantity 1. Water is then raised and lowered back to
        // 0, so only lemon is used.
        search("lemon").result(0).findViewById<View>(R.id.add_item_quantity).performClick()
        val results = search("water")
        waitUntil("water shows") { results.result(0).text(R.id.add_item_adapter_product_name) == "Water" }
        results.result(0).findViewById<View>(R.id.add_item_quantity).performClick()
        results.result(0).findViewById<View>(R.id.add_item_quantity_minus).performClick()
        addScreen().requireView().findViewById<View>(R.id.add_item_btn).performClick()
        // Back from the add screen sends the swap. Chocolate is gone, 42 appears twice, and the
        // only POST is the swap, with no create request.
        activity.onBackPressed()
        waitUntil("the item is swapped") { detail(102, 51) == null }
        assertEquals(2, backend.order(102)!!.details.count { it.productId == 42 })
        waitUntil("the answers are in") { appRequestsDone() }
        assertEquals(listOf("POST /Shopper/swap-order-detail"), backend.requests.filter { it.startsWith("POST") })
    }

    @Test
    fun addScreenSearchesAndAddsChosenQuantities() {
        openAddScreen()
        // Pears are product 12. The quantity tap gives 1 and plus gives 2, so adding creates one
        // detail of quantity 2, five rows in all.
        val pears = search("pear").result(0)
        assertEquals("Pears", pears.text(R.id.add_item_adapter_product_name))
        pears.findViewById<View>(R.id.add_item_quantity).performClick()
        pears.findViewById<View>(R.id.add_item_quantity_plus).performClick()
        addScreen().requireView().findViewById<View>(R.id.add_item_btn).performClick()
        waitUntil("the item is added") { detail(101, 12) != null }
        assertEquals(2, detail(101, 12)!!.quantity)
        waitUntil("the list reloads") { list.adapter!!.itemCount == 5 }
    }

    @Test
    fun addScreenForgetsAProductCountedBackToZero() {
        openAddScreen()
        val pears = search("pear").result(0)
        // Raised to 1 and lowered to 0, the product is dropped, so leaving the screen creates
        // nothing.
        pears.findViewById<View>(R.id.add_item_quantity).performClick()
        pears.findViewById<View>(R.id.add_item_quantity_minus).performClick()
        assertEquals("0", pears.text(R.id.add_item_quantity_label))
        activity.onBackPressed()
        idle()
        assertFalse(backend.requests.contains("POST /Shopper/create-order-detail"))
    }

    /** True once every request the app has sent is answered. */
    private fun appRequestsDone() =
        (RetrofitClient.getRetrofitInstance(backend.url).callFactory() as OkHttpClient).dispatcher.runningCallsCount() == 0

    /**
     * Waits until the app's requests are answered, then until the reloads those answers start are
     * answered and shown: each reload sets the list, its checks and its collected counts anew.
     */
    private fun settle() {
        // The first wait covers the app's own requests. After idle delivers their answers, those
        // answers may start reloads, which the second wait and idle cover.
        waitUntil("the answers are in") { appRequestsDone() }
        idle()
        waitUntil("the reloads are in") { appRequestsDone() }
        idle()
    }

    @Test
    fun addScreenChecksAndUnchecksProductsAlreadyInTheOrderWhenLeft() {
        openAddScreen()
        // Milk, product 21, is already in order 101, so its row shows a checkbox. Ticks are
        // applied once the add screen is left.
        val checkbox = search("milk").result(0).findViewById<CheckBox>(R.id.product_adapter_checkbox)
        assertTrue(checkbox.visible())
        checkbox.performClick()
        activity.onBackPressed()
        // Reads the app's own savedOrderDetails rather than the backend, so the wait ends when the
        // app holds the checked state.
        waitUntil("the item is checked") { savedOrderDetails.single { it.productId == 21 }.checked == true }

        activity.findViewById<View>(R.id.order_detail_add_product).performClick()
        idle()
        // On a second visit the box comes back checked. Unticking and leaving sends an uncheck,
        // and there is still only one check request in all.
        val again = search("milk").result(0).findViewById<CheckBox>(R.id.product_adapter_checkbox)
        assertTrue(again.isChecked)
        again.performClick()
        activity.onBackPressed()
        waitUntil("the uncheck is answered") { backend.requests.contains("POST /Shopper/uncheck-order-detail") && appRequestsDone() }
        assertEquals(1, backend.requests.count { it == "POST /Shopper/check-order-detail" })
        assertFalse(detail(101, 21)!!.checked)
    }

    @Test
    fun addScreenChecksEveryProductTickedInOneVisit() {
        openAddScreen()
        // Search "r" finds several products. Results 2 and 3 are products 22 and 31, and both
        // ticks must be applied.
        val results = search("r")
        results.result(2).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        results.result(3).findViewById<View>(R.id.product_adapter_checkbox).performClick()
        activity.onBackPressed()
        waitUntil("both are checked") { detail(101, 22)!!.checked && detail(101, 31)!!.checked }
    }

    @Test
    fun addScreenScansABarcodeIntoTheSearch() {
        openAddScreen()
        // The barcode button starts the scanner for a result. The code returned in the "result"
        // extra is searched and finds Bread.
        addScreen().requireView().findViewById<View>(R.id.btnScanBarcode).performClick()
        val scan = shadowOf(activity).nextStartedActivityForResult
        assertEquals(QRScanActivity::class.java.name, scan.intent.component!!.className)
        shadowOf(activity).receiveResult(scan.intent, android.app.Activity.RESULT_OK, Intent().putExtra("result", "4860001000031"))
        idle()
        assertEquals("Bread", search("4860001000031").result(0).text(R.id.add_item_adapter_product_name))
    }

    @Test
    fun customProductIsCreatedWhenTheSearchFindsNothing() {
        openAddScreen()
        // "kiwi" finds nothing, so the add screen offers a custom product under the typed name.
        search("kiwi")
        val name = addScreen().requireView().findViewById<TextView>(R.id.tvProductName)
        assertTrue(name.visible())
        assertEquals("kiwi", name.text)
        name.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Price 4.5, weight "1 kg", and plus takes the count from 1 to 2. The created detail has
        // unit price 4.5, full price 4.5 × 2 = 9.0, quantity 2 and the weight as sellType, and the
        // add screen closes.
        dialog.findViewById<EditText>(R.id.update_item_price_label).setText("4.5")
        dialog.findViewById<EditText>(R.id.edit_product_weight_input).setText("1 kg")
        dialog.findViewById<View>(R.id.plus).performClick()
        dialogClick(R.id.update_btn)
        waitUntil("the product is created") { backend.order(101)!!.details.any { it.name == "kiwi" } }
        val kiwi = backend.order(101)!!.details.first { it.name == "kiwi" }
        assertEquals(listOf(4.5, 9.0, 2.0), listOf(kiwi.price, kiwi.fullPrice, kiwi.quantity.toDouble()))
        assertEquals("1 kg", kiwi.sellType)
        assertTrue(activity.supportFragmentManager.fragments.none { it is AddNewItemFragment })
    }

    @Test
    fun finishCollectsTheOrderAndTheActiveListReloads() {
        // Order 102's start date is set to now. Its row, the second in the home list, opens
        // details for a result.
        LocalDataProvider.saveOrderStartDate(context, 102, System.currentTimeMillis())
        val home = launch(HomeActivity::class.java).get()
        val orders = home.findViewById<RecyclerView>(R.id.active_orders_recyclerview)
        waitUntil("the orders show") { orders.findViewHolderForAdapterPosition(1) != null }
        orders.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(home).nextStartedActivityForResult
        controller = launch(OrderDetailsActivity::class.java, opened.intent)
        waitUntil("the items show") { list.adapter!!.itemCount == 3 }

        // Order 102 still has items left, so the finish question warns about them.
        activity.findViewById<View>(R.id.order_detail_complete_shopping_btn).performClick()
        assertEquals("Are you sure you want to finish the order? There are still products left",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.delete_product_question_label).text)
        dialogClick(R.id.dialog_confirm_btn)
        waitUntil("the screen closes") { activity.isFinishing }
        // Confirming marks the order Collected on the backend, clears this phone's acceptance mark
        // and closes the screen.
        assertEquals("Collected", backend.order(102)!!.orderStatus)
        assertFalse(LocalDataProvider.orderAcceptedWithThisPhone(context, 102))

        // Even a cancelled result from details makes home reload its list, which now holds one
        // order.
        shadowOf(home).receiveResult(opened.intent, android.app.Activity.RESULT_CANCELED, null)
        waitUntil("the active list reloads") { orders.adapter!!.itemCount == 1 }
    }

    @Test
    fun customerDrawerShowsTheCustomerAndCalls() {
        open(101)
        // The profile button opens the customer drawer on the end side.
        activity.findViewById<View>(R.id.order_detail_profile).performClick()
        val drawerLayout = activity.findViewById<DrawerLayout>(R.id.mDrawerLayout)
        // The drawer slides in as frames are drawn, which Robolectric leaves to the test.
        waitUntil("the drawer opens") { drawerLayout.computeScroll(); drawerLayout.isDrawerOpen(Gravity.END) }
        // The drawer's content is the fragment tagged navigation_fragment. It shows the customer's
        // name, phone, address and the order's total text with ₾.
        val drawer = activity.supportFragmentManager.findFragmentByTag("navigation_fragment")!!.requireView()
        assertEquals("Ana Lomidze", drawer.text(R.id.navigation_user_name))
        assertEquals("995577112233", drawer.text(R.id.navigation_phone_number))
        assertEquals("12 Rustaveli Ave, Tbilisi", drawer.text(R.id.navigation_adrss))
        assertEquals("23.6₾", drawer.text(R.id.navigation_total_price))
        // Call starts a dial intent whose data is "tel: +" followed by the customer's number.
        drawer.findViewById<View>(R.id.navigation_call_btn).performClick()
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, call.action)
        assertEquals("tel: +995577112233", call.dataString)
    }
}
