/*
 * Drives HomeActivity in Robolectric against the test backend, which AppTest resets before every
 * test. openHome signs in, saves a start date 65 s in the past for order 102 and launches the
 * screen, so each test begins on the active orders tab. The tests cover the tab icons, the active
 * list with its timers, refresh and row clicks, the scanner's camera lifecycle, attaching an order
 * from a QR result, and the history list with its detail screen. Answers arrive on the main
 * looper, so the tests poll with waitUntil instead of asserting straight away.
 */
package ge.lemondo.moitane.shopper.presentation

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.activeorders.ActiveOrdersFragment
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.orderdetails.OrderDetailsActivity
import ge.lemondo.moitane.shopper.presentation.orderhistory.OrderHistoryFragment
import ge.lemondo.moitane.shopper.presentation.orderhistorydetail.OrderHistoryDetailActivity
import ge.lemondo.moitane.shopper.presentation.profile.ProfileFragment
import ge.lemondo.moitane.shopper.presentation.qrscan.QRScanActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import me.dm7.barcodescanner.core.BarcodeScannerView
import me.dm7.barcodescanner.core.CameraWrapper
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

class HomeTest : AppTest() {

    private lateinit var home: HomeActivity
    /**
     * Looked up on every access, so it always finds the list in the current view tree.
     */
    private val list get() = home.findViewById<RecyclerView>(R.id.active_orders_recyclerview)

    @Before
    fun openHome() {
        signIn()
        // 65_000 ms is 1 min 5 s, so the second row's timer is expected to read 00:01:ss.
        LocalDataProvider.saveOrderStartDate(context, 102, System.currentTimeMillis() - 65_000)
        home = launch(HomeActivity::class.java).get()
    }

    /**
     * Only children that are laid out are returned, in screen order, so rows off screen are
     * missing.
     */
    private fun RecyclerView.rows() = (0 until childCount).map { getChildAt(it) }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Refreshes the tab's list as its pull to refresh does. */
    private fun refreshShownTab() =
        (home.supportFragmentManager.findFragmentById(R.id.home_fragment_container) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** The resource an icon was loaded from, through VectorDrawableCompat where it wraps one. */
    private fun iconOf(id: Int): Int {
        // A vector icon loaded through the compat library is wrapped. The platform drawable in its
        // private mDelegateDrawable field is read by reflection before its shadow is asked which
        // resource it came from.
        var drawable = home.findViewById<ImageView>(id).drawable
        if (drawable is VectorDrawableCompat) {
            val delegate = Class.forName("androidx.vectordrawable.graphics.drawable.VectorDrawableCommon").getDeclaredField("mDelegateDrawable")
            delegate.isAccessible = true
            drawable = delegate.get(drawable) as Drawable
        }
        return shadowOf(drawable).createdFromResId
    }

    @Test
    fun tabsSwitchFragmentsAndMarkTheSelectedIcon() {
        // Active orders is the starting tab, and only its icon is the green one.
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_fragment_container) is ActiveOrdersFragment)
        assertEquals(listOf(R.drawable.ic_active_orders_green, R.drawable.ic_calendar_icon, R.drawable.ic_profile_unselected_icon),
            listOf(iconOf(R.id.home_active_orders), iconOf(R.id.home_order_hitory), iconOf(R.id.home_profile)))
        // Each tab click is followed by idle, so the fragment swap and the icon changes are
        // applied before they are checked.
        home.findViewById<View>(R.id.home_order_hitory).performClick()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_fragment_container) is OrderHistoryFragment)
        assertEquals(listOf(R.drawable.ic_order_icon, R.drawable.ic_calendar_green, R.drawable.ic_profile_unselected_icon),
            listOf(iconOf(R.id.home_active_orders), iconOf(R.id.home_order_hitory), iconOf(R.id.home_profile)))
        home.findViewById<View>(R.id.home_profile).performClick()
        idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.home_fragment_container) is ProfileFragment)
        assertEquals(listOf(R.drawable.ic_order_icon, R.drawable.ic_calendar_icon, R.drawable.green_human_icon),
            listOf(iconOf(R.id.home_active_orders), iconOf(R.id.home_order_hitory), iconOf(R.id.home_profile)))
    }

    @Test
    fun activeOrdersListRefreshesAndOpensDetails() {
        // At first the backend gives this shopper two orders; 104 joins only once it is assigned
        // to PHONE below.
        waitUntil("the orders show") { list.adapter!!.itemCount == 2 }
        val (first, second) = list.rows()
        assertEquals("#101 New", first.text(R.id.active_order_number))
        assertEquals("Fresh Market", first.text(R.id.active_order_shop_name))
        assertEquals("Ana Lomidze", first.text(R.id.active_orders_client_name))
        assertEquals("4 Items", first.text(R.id.active_orders_item_count))
        // 23.6 is the server's total text joined with ₾ as it is, with no padding to two decimals.
        assertEquals("23.6₾", first.text(R.id.active_items_cost))
        assertEquals("10:15", first.text(R.id.active_order_time))
        assertEquals("Call", first.text(R.id.txt_comunication))
        // The new order hides its timer. The second row shows one running from the start date
        // saved in openHome.
        assertTrue(!first.findViewById<View>(R.id.active_order_date).visible())
        assertEquals("SMS", second.text(R.id.txt_comunication))
        assertTrue(second.findViewById<View>(R.id.active_order_date).visible())
        assertTrue(second.text(R.id.active_order_date).matches(Regex("00:01:\\d\\d")))

        backend.order(104)!!.shopper = PHONE
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.active_orders_swiperefreshlayout)
        // The indicator is set by hand because onRefresh is called directly rather than through a
        // swipe. The wait then shows that the fragment clears it once the reload finishes.
        refresh.isRefreshing = true
        refreshShownTab()
        waitUntil("the list reloads") { list.adapter!!.itemCount == 3 && !refresh.isRefreshing }

        // Clicked after the reload, the row still opens order 101, passed whole as the
        // Serializable "order" extra to a screen started for a result.
        first.performClick()
        val opened = shadowOf(home).nextStartedActivityForResult
        assertEquals(OrderDetailsActivity::class.java.name, opened.intent.component!!.className)
        assertEquals(101, (opened.intent.getSerializableExtra("order") as Order).id)
    }

    @Test
    fun aRowRefilledWithAnotherCollectingOrderShowsOnlyThatOrdersTime() {
        waitUntil("the orders show") { list.adapter!!.itemCount == 2 }
        val shown = mutableListOf<String>()
        // Records every text the second row's timer shows from here on, so a timer still running
        // for an earlier order would be caught.
        list.rows()[1].findViewById<TextView>(R.id.active_order_date).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { shown.add(s.toString()) }
            override fun afterTextChanged(s: Editable?) {}
        })
        // 101 leaves the active orders and 104 becomes collecting for this shopper, so the second
        // row is filled with 104.
        backend.order(101)!!.orderStatus = "Collected"
        backend.order(104)!!.apply { shopper = PHONE; orderStatus = "Collecting" }
        // 7_200_000 ms is 2 h, so 104's timer should read 02:00:ss.
        LocalDataProvider.saveOrderStartDate(context, 104, System.currentTimeMillis() - 7_200_000)
        refreshShownTab()
        waitUntil("104 takes the second row") { list.rows()[1].text(R.id.active_order_number) == "#104 Collecting" }
        // Text set while the rows were rebound is dropped, so only the updates that follow are
        // checked.
        shown.clear()
        // Three seconds of looper time let the timer update. Every value shown must start with
        // 02:00:, never with 102's 00:01:.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(shown.isNotEmpty() && shown.all { it.startsWith("02:00:") })
    }

    @Test
    fun scannerFreesTheCameraWhileLeft() {
        val scanner = launch(QRScanActivity::class.java)
        // The scanner's private camera wrapper is null until the camera has opened, so the test
        // polls it.
        val camera = BarcodeScannerView::class.java.getDeclaredField("mCameraWrapper").apply { isAccessible = true }
        val view = scanner.get().findViewById<View>(R.id.qr_zxing_scanner_view)
        waitUntil("the camera opens") { camera.get(view) != null }
        val opened = (camera.get(view) as CameraWrapper).mCamera
        // Pausing must release the camera, since QRScanActivity.onPause stops it, and resuming
        // must open it again.
        scanner.pause()
        assertTrue(shadowOf(opened).isReleased)
        scanner.resume()
        waitUntil("the camera opens again") { camera.get(view) != null }
    }

    /** With the list shown and the camera allowed, taps the QR button; gives what it started. */
    private fun tapQrButton(): org.robolectric.shadows.ShadowActivity.IntentForResult {
        waitUntil("the orders show") { list.adapter!!.itemCount == 2 }
        // Granted before the tap, after which the started intent is expected to be the scanner.
        shadowOf(home.application).grantPermissions(Manifest.permission.CAMERA)
        home.findViewById<View>(R.id.active_orders_qr_btn).performClick()
        return shadowOf(home).nextStartedActivityForResult
    }

    @Test
    fun scannedQrCodeAttachesTheOrder() {
        val scan = tapQrButton()
        assertEquals(QRScanActivity::class.java.name, scan.intent.component!!.className)

        // Robolectric does not start the activity an intent names, so the scanner is launched
        // directly and its result is passed to home below.
        val scanner = launch(QRScanActivity::class.java).get()
        // With text "104", handleResult plays the success fade-in and finishes only when it ends,
        // hence the wait on isFinishing.
        scanner.handleResult(com.google.zxing.Result("104", null, null, null))
        waitUntil("the scanner returns") { scanner.isFinishing }
        val result = shadowOf(scanner)
        assertEquals(Activity.RESULT_OK, result.resultCode)

        // Delivers RESULT_OK with the "result" extra to home as the answer to the scan request.
        // Home then attaches 104 to PHONE and the list grows to three rows.
        shadowOf(home).receiveResult(scan.intent, result.resultCode, result.resultIntent)
        waitUntil("the attached order shows") { list.adapter!!.itemCount == 3 }
        assertEquals(PHONE, backend.order(104)!!.shopper)
    }

    @Test
    fun anEmptyScanAttachesNothing() {
        val scan = tapQrButton()
        // An empty result text must not reach the attach request. Requests are logged as method
        // and path.
        shadowOf(home).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("result", ""))
        idle()
        assertFalse(backend.requests.contains("PUT /Shopper/attach-order"))
    }

    @Test
    fun historyListsFinishedOrdersAndShowsDetails() {
        // The history tab lists finished orders only, here just 103.
        home.findViewById<View>(R.id.home_order_hitory).performClick()
        idle()
        val history = home.findViewById<RecyclerView>(R.id.order_history_recyclerview)
        waitUntil("the history shows") { history.adapter!!.itemCount == 1 }
        val row = history.getChildAt(0)
        // The number is shown with a leading space, and the date is shown as day/month/year
        // hours:minutes.
        assertEquals(" #103", row.text(R.id.order_history_adapter_order_number))
        assertEquals("15/12/2026 09:05", row.text(R.id.order_history_date))
        row.performClick()
        val intent = shadowOf(home).nextStartedActivity
        assertEquals(OrderHistoryDetailActivity::class.java.name, intent.component!!.className)

        // Robolectric does not start the detail screen itself, so it is launched from the intent
        // home started.
        val detail = launch(OrderHistoryDetailActivity::class.java, intent).get()
        val products = detail.findViewById<RecyclerView>(R.id.order_history_detail_product_recyclerview)
        val showMore = detail.findViewById<TextView>(R.id.order_history_detail_show_more_item)
        // Four products show at first and the label counts the rest: 6 − 4 = 2 more products.
        // Tapping it shows all six and hides the label.
        waitUntil("the products show") { products.adapter!!.itemCount == 4 }
        assertEquals("Order #103", detail.findViewById<TextView>(R.id.history_order_detail_order_number).text)
        assertEquals("2 more products", showMore.text)
        showMore.performClick()
        waitUntil("all products show") { products.adapter!!.itemCount == 6 }
        assertTrue(!showMore.visible())

        // With an expired token the backend refuses the reload. The indicator must still clear,
        // and exactly one toast is shown.
        LocalDataProvider.saveToken(context, "expired")
        val refresh = home.findViewById<SwipeRefreshLayout>(R.id.order_history_swiperefreshlayout)
        refresh.isRefreshing = true
        refreshShownTab()
        waitUntil("the refused refresh ends") { !refresh.isRefreshing }
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
