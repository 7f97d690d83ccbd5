/*
 * Main screen with three tab icons that swap the fragment shown in a single container. onCreate
 * inflates the layout, looks up the icons, wires their clicks and opens the active orders tab.
 * Each tab switch runs through loadFragment, which recolours the icons and replaces the
 * container's fragment. Activity and permission results are passed on to whichever fragment is
 * currently in the container.
 */
package ge.lemondo.moitane.shopper.presentation.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.presentation.activeorders.ActiveOrdersFragment
import ge.lemondo.moitane.shopper.presentation.base.BaseActivity
import ge.lemondo.moitane.shopper.presentation.orderhistory.OrderHistoryFragment
import ge.lemondo.moitane.shopper.presentation.profile.ProfileFragment

class HomeActivity : BaseActivity() {
    private var activeOrders: ImageView? = null
    private var orderHistory: ImageView? = null
    private var profile: ImageView? = null

    override fun iniView() {
        activeOrders = findViewById(R.id.home_active_orders)
        orderHistory = findViewById(R.id.home_order_hitory)
        profile = findViewById(R.id.home_profile)
    }

    override fun setListeners() {
        activeOrders!!.setOnClickListener {loadFragment(ActiveOrdersFragment())}
        orderHistory!!.setOnClickListener { loadFragment(OrderHistoryFragment()) }
        profile!!.setOnClickListener { loadFragment(ProfileFragment()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and before the layout inflation that may use vector
        // resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // iniView must run before setListeners, whose non-null assertions need the looked-up
        // icons.
        iniView()
        setListeners()
        loadFragment(ActiveOrdersFragment())
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

    /**
     * fragment must be non-null: the icon branch lets null through to the else case, but the
     * replace below asserts it. Profile and order history each light their own icon green, and any
     * other fragment type lights active orders. New drawables are created on every call.
     */
    fun loadFragment(fragment: Fragment?) {
        val activeOrdersUnselected = VectorDrawableCompat.create(resources, R.drawable.ic_order_icon, null)
        val orderHistoryUnselected = VectorDrawableCompat.create(resources, R.drawable.ic_calendar_icon, null)
        val profileUnselected = VectorDrawableCompat.create(resources, R.drawable.ic_profile_unselected_icon, null)

        val activeOrderSelected = VectorDrawableCompat.create(resources, R.drawable.ic_active_orders_green, null)
        val orderHistorySelected = VectorDrawableCompat.create(resources, R.drawable.ic_calendar_green, null)
        // The selected profile icon comes from getDrawable rather than VectorDrawableCompat.
        val profileSelected = resources.getDrawable(R.drawable.green_human_icon)
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        if (fragment is ProfileFragment) {
            activeOrders!!.setImageDrawable(activeOrdersUnselected)
            orderHistory!!.setImageDrawable(orderHistoryUnselected)
            profile!!.setImageDrawable(profileSelected)
        } else if (fragment is OrderHistoryFragment) {
            activeOrders!!.setImageDrawable(activeOrdersUnselected)
            orderHistory!!.setImageDrawable(orderHistorySelected)
            profile!!.setImageDrawable(profileUnselected)
        } else {
            activeOrders!!.setImageDrawable(activeOrderSelected)
            orderHistory!!.setImageDrawable(orderHistoryUnselected)
            profile!!.setImageDrawable(profileUnselected)
        }

        // Replace removes whatever fragment the container holds, and commit schedules the change
        // rather than applying it at once.
        fragmentTransaction.replace(R.id.home_fragment_container, fragment!!)
        fragmentTransaction.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragment currently in the container receives the result, and none does if the
        // container is empty.
        val fragment = supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val fragment = supportFragmentManager.findFragmentById(R.id.home_fragment_container)
        // Forwarded the same way as activity results.
        fragment?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
