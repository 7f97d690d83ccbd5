/*
 * Turns a list of orders into tappable rows, each showing the order id, total price in GEL, shop
 * name, formatted creation date and the shop image loaded by Glide. The list comes in through
 * setOrders, which replaces it and redraws every row. Tapping a row opens
 * OrderHistoryDetailActivity with that order passed as the "order" extra. A scroll listener added
 * when the adapter attaches clears the on_attach flag on the first scroll state change.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistory

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.presentation.orderhistorydetail.OrderHistoryDetailActivity
import ge.lemondo.moitane.shopper.utils.Utils

import java.util.ArrayList

class OrderHistoryAdapter(private val context: Context?) :
        RecyclerView.Adapter<OrderHistoryAdapter.OrderHistoryViewHolder>() {

    /**
     * Starts as an empty list so the item count is zero until setOrders runs.
     */
    private var orders: List<Order?>? = ArrayList()
    /**
     * True from creation until the attached list first changes scroll state; nothing shown sets it
     * back to true.
     */
    private var on_attach = true
    var DURATION: Long = 500 //500 milliseconds


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderHistoryViewHolder {
        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.adapter_order_history, parent, false)
        return OrderHistoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: OrderHistoryViewHolder, position: Int) {

            // Each bound entry and its shopImageUrl must be non-null, or binding throws.
            val order = orders!![position]
            // The number reads as a space, a hash and the id, so id 42 shows " #42".
            holder.orderNumber.text = " #" + order!!.id
            holder.totalPrice.text = order.totalPrice + " GEL"
            holder.shopName.text = "" + order.shopName
            holder.time.text = "" + Utils.getFormatedDate(order.createDate, Utils.DATE)



            // Loading into the holder's ImageView lets Glide replace any earlier request for a
            // recycled row, so an old shop image is not left in place.
            Glide.with(holder.itemView.context)
                    .load(order.shopImageUrl!!)
                    .apply(RequestOptions().centerCrop())
                    .into(holder.backgroundImage)




    }

    override fun getItemCount(): Int {
        return orders!!.size
    }

    fun setOrders(orders: List<Order?>?) {
        this.orders = orders
        // Every row is rebound, since no changed ranges are reported.
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Any state change counts, so the first drag or fling already clears the flag.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                on_attach = false
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        super.onAttachedToRecyclerView(recyclerView)
    }


    private fun setAnimation(viewToAnimate: View, position: Int) {
        // Once the list has been scrolled, every item uses the short delay
        var position = position
        if (!on_attach) {
            position = -1
        }

        val isNotFirstItem = position == -1
        position++
        viewToAnimate.alpha = 0.0f
        val animatorSet = AnimatorSet()
        val animator = ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(viewToAnimate, "alpha", 0.0f).start()
        val animator1 = ObjectAnimator.ofFloat(viewToAnimate, View.SCALE_Y, 0.5f, 1.0f)
        ObjectAnimator.ofFloat(viewToAnimate, View.ALPHA, 0.5f, 1.0f)

        animator.startDelay = if (isNotFirstItem) DURATION / 2 else position * DURATION / 3
        animator.duration = 500
        animatorSet.play(animator).with(animator1)
        animator.start()


    }

    inner class OrderHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var orderNumber: TextView
        var totalPrice: TextView
        var time: TextView
        var shopName: TextView
        var backgroundImage: ImageView
        var image: ImageView? = null

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        init {
            orderNumber = itemView.findViewById(R.id.order_history_adapter_order_number)
            totalPrice = itemView.findViewById(R.id.order_history_total_price)
            time = itemView.findViewById(R.id.order_history_date)
            shopName = itemView.findViewById(R.id.order_history_shop_name)
            backgroundImage = itemView.findViewById(R.id.order_history_background_image)
            itemView.setOnClickListener(this)
        }


        override fun onClick(v: View) {
            // The position is unknown while the list is being rebound
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val orderHistoryOnClickIntent = Intent(context, OrderHistoryDetailActivity::class.java)
            orderHistoryOnClickIntent.apply {
                // The order is read from the list at click time, so a setOrders call made after
                // binding is reflected.
                putExtra("order", orders!![adapterPosition])
                // Uses the context given to the adapter, which must be non-null here.
                context!!.startActivity(this)
            }

        }

    }
}
