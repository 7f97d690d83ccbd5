/*
 * Shows a list of order details as rows with name, quantity, price and image, and sends taps on
 * each row's action area to the hosting Context. The list stays empty until setDetails replaces
 * it, and every holder's click handler reads the item through the adapter's current list.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.OrderDetail

import java.util.ArrayList

class ProductAdapter(private val context: Context) : RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    /**
     * The Context passed in must implement ProductItemClickListener, or constructing the adapter
     * throws ClassCastException.
     */
    private val productItemClickListener: ProductItemClickListener = context as ProductItemClickListener
    private var orderDetails: List<OrderDetail> = ArrayList()

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var productName: TextView = itemView.findViewById(R.id.product_detail_name_label)
        var quantity: TextView = itemView.findViewById(R.id.product_quantity)
        var price: TextView = itemView.findViewById(R.id.product_price)
        var icon: ImageView = itemView.findViewById(R.id.product_adapter_item_icon)
        var selectActionBtn: View = itemView.findViewById(R.id.product_adapter_dot_layout)
        var isSelected = false
        override fun onClick(v: View) {
            // adapterPosition is read at click time, so the item handed over comes from the list
            // as last set by setDetails.
            productItemClickListener.onSelectActionClick(orderDetails[adapterPosition])
        }

        init {
            // Only the dot layout is clickable; tapping elsewhere on the row does nothing.
            selectActionBtn.setOnClickListener { onClick(it) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.product_adapter, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val orderDetail = orderDetails[position]
        holder.productName.text = "" + orderDetail.productName
        // For a productQuantity of 3 this shows "x3".
        holder.quantity.text = "" + "x" + orderDetail.productQuantity
        holder.price.text = "" + orderDetail.productPrice + "\u20be"
        Glide.with(context).load(orderDetail.productImageUrl).apply(RequestOptions().centerCrop())
            .into(holder.icon)
    }

    override fun getItemCount(): Int {
        return orderDetails.size
    }

    /**
     * Keeps the caller's list reference and redraws every row, with no per-item diff.
     */
    fun setDetails(orderDetails: List<OrderDetail>) {
        this.orderDetails = orderDetails
        notifyDataSetChanged()
    }

    interface ProductItemClickListener {
        fun onSelectActionClick(orderDetail: OrderDetail)
    }

}
