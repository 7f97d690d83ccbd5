/*
 * Shows the current order's customer name, phone, delivery address and total price, and its call
 * button opens the dialer with the customer's number. onCreateView inflates the layout, and iniUI
 * binds the views and then calls update. update can run again later to pick up the hosting
 * OrderDetailsActivity's current order.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.Order

class NavigationFragment : Fragment() {

    private var callBtn: View? = null
    private var userName: TextView? = null
    private var adress: TextView? = null
    private var phone: TextView? = null
    private var totalPrice: TextView? = null
    private lateinit var layout: View;
    private var order: Order? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        layout = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_navigation, container, false);
        iniUI()
        return layout
    }

    private fun iniUI() {

        callBtn = layout.findViewById(R.id.navigation_call_btn);
        userName = layout.findViewById(R.id.navigation_user_name)
        adress = layout.findViewById(R.id.navigation_adrss)
        phone = layout.findViewById(R.id.navigation_phone_number)
        totalPrice = layout.findViewById(R.id.navigation_total_price)
        update()
    }

    /**
     * Call this only after iniUI, because every view is dereferenced with !!. The context must be
     * an OrderDetailsActivity or the cast throws. If the order is null, the old text and click
     * listener stay as they are.
     */
    fun update() {
        order = (requireContext() as OrderDetailsActivity).order
        order?.let {
            userName!!.text = "${it.customerName}"
            phone!!.text = "${it.customerPhone}"
            adress!!.text = "${it.deliveryAddress}"
            totalPrice!!.text = "${it.totalPrice}₾"
            // The listener reads the order field when clicked, so it dials the most recently
            // loaded order's phone. It does nothing when that phone is null.
            callBtn!!.setOnClickListener {
                if (order!!.customerPhone != null) {
                    val callIntent = Intent(Intent.ACTION_DIAL)
                    callIntent.data = Uri.parse("tel: +${order!!.customerPhone}")
                    startActivity(callIntent)
                }
            }
        }
    }

}
