/*
 * Lists an order's products, one row each for name, a weight-or-sell-type label, quantity and
 * price. showMore replaces the list and the collapse flag together and redraws. getItemCount caps
 * rows at four while collapsed.
 */
package ge.lemondo.moitane.shopper.presentation.orderhistorydetail

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.OrderDetail

class OrderHistoryDetailProductAdapter(private val context: Context) : RecyclerView.Adapter<OrderHistoryDetailProductAdapter.MyViewHolder>() {

    /**
     * The list stays empty until showMore is first called, so no rows appear before the fetch
     * returns.
     */
    private var details: List<OrderDetail> = ArrayList()
    private var showAll = false

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var productName: TextView = itemView.findViewById(R.id.order_history_adapter_product_name)
        var weight: TextView = itemView.findViewById(R.id.order_history_adapter_product_weigh)
        var count: TextView = itemView.findViewById(R.id.order_history_adapter_product_count)
        var price: TextView = itemView.findViewById(R.id.order_history_adapter_product_price)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_history_detail, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val detail = details[position];
        // The label uses the product's comment when it is non-null and non-empty, and falls back
        // to productSellType otherwise.
        val weightValue = if (detail.comment != null && detail.comment != "") detail.comment else detail.productSellType
        holder.productName.text = "" + detail.productName
        holder.count.text = "x" + detail.productQuantity
        holder.price.text = "" + detail.productPrice + "₾"
        holder.weight.text = "" + weightValue
    }

    // Collapsed list shows at most four items
    override fun getItemCount(): Int {
        // For example, 6 items collapsed give 4 rows and 6 expanded. With 3 items there are 3 rows
        // either way.
        return if (details.size > 4 && !showAll) 4 else details.size
    }

    fun showMore(details: List<OrderDetail>, showAll: Boolean) {
        this.showAll = showAll
        this.details = details
        // Both the data and the row cap may change, so a full redraw is used.
        notifyDataSetChanged()
    }
}
