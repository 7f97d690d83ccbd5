/*
 * Shows the shopper's past orders in a pull-to-refresh list. onCreateView inflates the layout,
 * builds the presenter and adapter, then requests orders with the token from LocalDataProvider,
 * and a swipe repeats that request. The presenter answers through onGetOrders or onError, both of
 * which stop the refresh spinner, and asks envUrl for the base address it calls.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistory

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order

class OrderHistoryFragment:Fragment(),IOrderHistoryView,SwipeRefreshLayout.OnRefreshListener {

    private var layout:View?=null
    private var presenter:OrderHistoryPresenter?=null
    private var swipeRefreshLayout:SwipeRefreshLayout?=null
    private var orderHistoryRecyclerView:RecyclerView?=null
    private var adapter: OrderHistoryAdapter?=null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        layout = inflater.inflate(R.layout.fragment_order_history,container,false)
        // Must run before the fetch below, since it creates the presenter that the fetch uses.
        iniView()
        presenter!!.fetchHistoryOrders(LocalDataProvider.getToken(requireContext()))
        return layout
    }

    private fun iniView() {
        // The presenter keeps this fragment as its view and reports results back to it.
        presenter = OrderHistoryPresenter(this)
        swipeRefreshLayout = layout!!.findViewById(R.id.order_history_swiperefreshlayout)
        orderHistoryRecyclerView = layout!!.findViewById(R.id.order_history_recyclerview)
        val manager = LinearLayoutManager(context)
        manager.orientation = RecyclerView.VERTICAL
        adapter = OrderHistoryAdapter(context)
        orderHistoryRecyclerView!!.layoutManager = manager
        orderHistoryRecyclerView!!.adapter = adapter
        swipeRefreshLayout!!.setOnRefreshListener(this)
        swipeRefreshLayout!!.setColorSchemeColors(Color.parseColor("#00C68E"))
    }

    override fun onGetOrders(orders: List<Order>) {
        // The new list replaces the old one rather than being appended to it.
        adapter!!.setOrders(orders)
        // The refresh spinner is cleared when orders arrive or the request fails.
        if (swipeRefreshLayout!!.isRefreshing){
            swipeRefreshLayout!!.isRefreshing = false
        }
    }

    override fun onError(errorText: String?) {
        swipeRefreshLayout!!.isRefreshing = false
        // The toast is skipped when the fragment is no longer attached to an activity.
        activity?.let { Toast.makeText(it, errorText, Toast.LENGTH_LONG).show() }
    }

    override fun onDestroy() {
        // Releases the presenter when the fragment is destroyed.
        presenter = null
        super.onDestroy()
    }

    override fun onRefresh() {
        presenter!!.fetchHistoryOrders(LocalDataProvider.getToken(requireContext()))
    }

    override fun envUrl(): String {
        // Reads the stored base URL under key "url" in the "env_url" preferences, falling back to
        // a built-in default when none is saved.
        return requireContext().getSharedPreferences("env_url", Context.MODE_PRIVATE)
                .getString("url","https://api.grocery.example/v1/")
    }
}
