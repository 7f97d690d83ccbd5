/*
 * Shows the active orders in a RecyclerView, one row per order with customer, shop, price, status,
 * item count, an optional communication type, the shop image and an elapsed-time counter.
 * setOrders swaps in the list that onBindViewHolder and the click handler index by position.
 * Tapping a row passes that order to OrderDetailsActivity, started through the context, which must
 * be an AppCompatActivity. Each holder owns one CountUpTimer. Each bind stops the old timer and
 * builds a new one, but starts it only for "Collecting" orders accepted on this phone, counting
 * from the stored acceptance time.
 */
package ge.lemondo.moitane.shopper.presentation.activeorders

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.orderdetails.OrderDetailsActivity
import ge.lemondo.moitane.shopper.utils.Constants
import ge.lemondo.moitane.shopper.utils.CountUpTimer
import ge.lemondo.moitane.shopper.utils.Utils

import java.util.Locale

/**
 * The context is cast to AppCompatActivity on click, so an application or other non-activity
 * context would throw ClassCastException there.
 */
class ActiveOrdersAdapter(private val context: Context) :
    RecyclerView.Adapter<ActiveOrdersAdapter.ActiveOrdersViewHolder>() {
    var DURATION = 500L
    /**
     * setOrders assigns the caller's list by reference, so later changes to it reach the adapter
     * but are only drawn after a notify.
     */
    private var orders: MutableList<Order> = mutableListOf()

    /**
     * Inner so the click handler can read the adapter's orders and context.
     */
    inner class ActiveOrdersViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var orderImage: ImageView
        var shopName: TextView
        var itemCount: TextView
        var totalPrice: TextView
        var orderNumber: TextView
        var date: TextView
        var time: TextView
        var clientName: TextView
        var communication: TextView
        var communicationIcon: ImageView
        var commTitle: TextView
        // Null until the first bind. After that it always holds the timer built by the latest
        // bind.
        var timer: CountUpTimer? = null

        init {
            orderImage = itemView.findViewById(R.id.active_order_shop_image)
            shopName = itemView.findViewById(R.id.active_order_shop_name)
            itemCount = itemView.findViewById(R.id.active_orders_item_count)
            totalPrice = itemView.findViewById(R.id.active_items_cost)
            orderNumber = itemView.findViewById(R.id.active_order_number)
            date = itemView.findViewById(R.id.active_order_date)
            time = itemView.findViewById(R.id.active_order_time)
            clientName = itemView.findViewById(R.id.active_orders_client_name)
            commTitle = itemView.findViewById(R.id.textView2)
            // The holder is its own click listener for the whole row.
            itemView.setOnClickListener(::onClick)
            communication = itemView.findViewById(R.id.txt_comunication)
            communicationIcon = itemView.findViewById(R.id.comunication_icon)

        }

        override fun onClick(view: View) {
            // The position is unknown while the list is being rebound
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val intent = Intent(context, OrderDetailsActivity::class.java)
            // The order is put under the key "order". This overload only compiles because Order is
            // Parcelable or Serializable.
            intent.putExtra("order", orders[adapterPosition])
            (context as AppCompatActivity).startActivityForResult(intent, Constants.ACTIVE_ORDERS_REQUEST_CODE)
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActiveOrdersViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.adapter_active_orders, parent, false)
        return ActiveOrdersViewHolder(view)

    }


    override fun onBindViewHolder(holder: ActiveOrdersViewHolder, pos: Int) {
        val currentItem = orders[pos]
        holder.clientName.text = "${currentItem.customerName}"
        // totalPrice is text, so the lari sign is appended, e.g. "12.50" becomes "12.50₾".
        holder.totalPrice.text = currentItem.totalPrice + "₾"
        // For example, id 1024 with status Collecting shows "#1024 Collecting".
        holder.orderNumber.text = "#" + currentItem.id + " " + currentItem.orderStatus
        holder.shopName.text = "${currentItem.shopName}"
        holder.time.text = "${Utils.getFormatedDate(currentItem.createDate, Utils.TIME)}"
        holder.itemCount.text = "${currentItem.productsCount} " + "Items"

        // Both branches set visibility explicitly because holders are recycled. Otherwise a row
        // reused from an order with a communication type would keep showing those views.
        if (currentItem.communicationType != null) {
            holder.communication.visibility = View.VISIBLE
            holder.communicationIcon.visibility = View.VISIBLE
            holder.commTitle.visibility = View.VISIBLE
            holder.communication.text = "${currentItem.communicationType}"
            // Compared in upper case with Locale.ROOT, so "sms" or "Sms" also pick the message
            // icon. Any other non-null value gets the call icon.
            if (currentItem.communicationType?.uppercase(Locale.ROOT) == "SMS") {
                holder.communicationIcon.setImageDrawable(context.getDrawable(R.drawable.ic_message))
            } else
                holder.communicationIcon.setImageDrawable(context.getDrawable(R.drawable.ic_call))
        } else {
            holder.communication.visibility = View.GONE
            holder.communicationIcon.visibility = View.GONE
            holder.commTitle.visibility = View.GONE
        }

        Glide.with(context).load(currentItem.shopImageUrl).apply(RequestOptions().centerCrop())
            .into(holder.orderImage)

        // A new timer is built on every bind, and its listener writes straight into this holder's
        // date view, so the timer of the holder's previous order is stopped first.
        holder.timer?.stop()
        // The listener receives hours, minutes and seconds as strings plus a text color, and shows
        // them as "hh:mm:ss" style text in the date view.
        val timer = CountUpTimer(object : CountUpTimer.UpdateListener {
            override fun onUpdate(hours: String, minutes: String, seconds: String, color: Int) {
                holder.date.setTextColor(color)
                holder.date.text = "$hours:$minutes:$seconds"
            }

        })
        // Kept on the holder so the next bind of this holder can stop it.
        holder.timer = timer

        // The status check ignores case. The timer runs only when both conditions hold.
        if ("Collecting".equals(currentItem.orderStatus, true) &&
            LocalDataProvider.orderAcceptedWithThisPhone(context, currentItem.id)
        ) {
            holder.date.visibility = View.VISIBLE
            // The count starts from the time stored locally for this order id, not from
            // createDate.
            val orderDate = LocalDataProvider.getOrderDateLong(context, currentItem.id)
            timer.start(orderDate)
        } else
            holder.date.visibility = View.INVISIBLE
    }

    override fun getItemCount(): Int = orders.size

    /**
     * notifyDataSetChanged rebinds every visible row, so each of their timers is stopped and
     * rebuilt.
     */
    fun setOrders(orders: MutableList<Order>) {
        this.orders = orders
        notifyDataSetChanged()
    }

    // Cleared as soon as the user starts scrolling
    private var on_attach = true
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                on_attach = false
                super.onScrollStateChanged(recyclerView, newState)
            }
        })
        super.onAttachedToRecyclerView(recyclerView)
    }

    private fun setAnimation(itemView: View, position: Int) {
        var pos = position
        pos = if (on_attach) pos else -1
        val notfirstItem = pos == -1
        pos++
        itemView.alpha = 0f
        val animatorSet = AnimatorSet()
        val animator1 = ObjectAnimator.ofFloat(itemView, "alpha", 0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(itemView, "alpha", 0f).start()
        val scaleY = ObjectAnimator.ofFloat(itemView, View.SCALE_Y, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(itemView, View.ALPHA, 0.5f, 1.0f)
        animator1.startDelay = if (notfirstItem) DURATION / 2 else pos * DURATION / 3
        animator1.duration = 500
        animatorSet.play(animator1).with(scaleY)
        animator1.start()
    }

}
