/*
 * Screen fragment listing the shopper's active orders. On each onCreateView it builds the
 * presenter and adapter, then asks the presenter for orders with the stored token. Results come
 * back through the IActiveOrdersView callbacks onGetOrders and onError. Orders are fetched again
 * on pull-to-refresh and whenever the order details screen returns. The QR button opens
 * QRScanActivity under request code 99, after a camera permission request (code 91) if needed, and
 * a non-empty scanned "result" is handed to the presenter's attachOrder.
 */
package ge.lemondo.moitane.shopper.presentation.activeorders

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.qrscan.QRScanActivity
import ge.lemondo.moitane.shopper.utils.Constants

class ActiveOrdersFragment : Fragment(), IActiveOrdersView, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created in iniView and cleared in onDestroy. The !! calls below assume the view has been
     * created and the fragment not yet destroyed.
     */
    private var presenter: ActiveOrdersPresenter? = null
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var activeOrderRecyclerView: RecyclerView
    private var logOutBtn: ViewGroup? = null
    private var userNameLabel: TextView? = null
    private var personalInfoBtn: ViewGroup? = null
    /**
     * lateinit fields are assigned in onCreateView and iniView. Any callback reaching them before
     * that throws UninitializedPropertyAccessException.
     */
    private lateinit var activeOrdersAdapter: ActiveOrdersAdapter
    private var userIcon: ImageView? = null
    private lateinit var layout: View

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.fragment_active_orders, container, false)
        // iniView must run before the fetch because it creates the presenter that the fetch uses.
        iniView()
        setListeners()
        // Runs on every view creation, so returning to this fragment from the back stack fetches
        // again.
        presenter!!.fetchActiveOrders(LocalDataProvider.getToken(requireContext()))
        return layout
    }

    private fun setListeners() {
    }


    private fun iniView() {
        presenter = ActiveOrdersPresenter(this)
        swipeRefreshLayout = layout.findViewById(R.id.active_orders_swiperefreshlayout)
        // The refresh spinner color is parsed from a hex string.
        swipeRefreshLayout.setColorSchemeColors(Color.parseColor("#00C68E"))
        activeOrderRecyclerView = layout.findViewById(R.id.active_orders_recyclerview)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        activeOrdersAdapter = ActiveOrdersAdapter(requireContext())
        activeOrderRecyclerView.layoutManager = linearLayoutManager
        activeOrderRecyclerView.adapter = activeOrdersAdapter

        swipeRefreshLayout.setOnRefreshListener(this)

        layout.findViewById<View>(R.id.active_orders_qr_btn).setOnClickListener {
            val permissionGranted =
                ActivityCompat.checkSelfPermission(
                    requireContext(),
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED

            // Code 99 is the one onActivityResult reads the scan result for.
            if (permissionGranted) {
                val intent = Intent(context, QRScanActivity::class.java)
                startActivityForResult(intent, 99)
            } else
                ActivityCompat.requestPermissions(
                    context as AppCompatActivity,
                    arrayOf(Manifest.permission.CAMERA),
                    91
                )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is checked because one permission is requested. An empty array, as
        // on a cancelled request, opens nothing.
        if (requestCode == 91 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(context, QRScanActivity::class.java)
            startActivityForResult(intent, 99)
        }
    }

    override fun onGetOrders(orders: List<Order>) {
        // toMutableList makes a new list, so the adapter does not share the presenter's list
        // object.
        activeOrdersAdapter.setOrders(orders.toMutableList())
        if (swipeRefreshLayout.isRefreshing)
            swipeRefreshLayout.isRefreshing = false
    }

    override fun onError(errorText: String?) {
        // Ends a pull to refresh that brought no orders.
        swipeRefreshLayout.isRefreshing = false
        // No toast is shown once the fragment is detached from its activity.
        activity?.let { Toast.makeText(it, errorText, Toast.LENGTH_LONG).show() }
    }

    /**
     * Returns the saved base URL, or the built-in default when the "url" key is absent.
     */
    override fun envUrl(): String = requireContext().getSharedPreferences("env_url", Context.MODE_PRIVATE)
        .getString("url", "https://api.shop.example/v1/")!!

    override fun onDestroy() {
        // After this, the !! calls in onRefresh and onActivityResult would throw.
        presenter = null
        super.onDestroy()
    }

    override fun onRefresh() {
        presenter!!.fetchActiveOrders(LocalDataProvider.getToken(requireContext()))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refetches for any result code, including a cancelled details screen.
        if (requestCode == Constants.ACTIVE_ORDERS_REQUEST_CODE)
            presenter!!.fetchActiveOrders(LocalDataProvider.getToken(requireContext()))

        // data is null when the scanner finishes without a result intent.
        if (requestCode == 99 && data != null) {
            val result = data.getStringExtra("result")
            if (!result.isNullOrEmpty())
                // result is already non-null here, so toString only returns the same text.
                presenter?.attachOrder(result.toString(), LocalDataProvider.getToken(requireContext()))
        }
    }
}
