/*
 * Shows alternative products as rows with a name, a price, an image and a checkbox, where at most
 * one row is selected at a time. The selection is kept only as the product id in
 * selectedProductId, and onBindViewHolder works out each checkbox from it. A row click toggles
 * that id, reports the change to the listener, and then rebinds both the clicked row and the row
 * selected before. setItems replaces the whole list and rebinds every row, but it keeps the
 * current selection.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.Product

class AlternateProductsAdapter(private val listener: OnItemChecked) : RecyclerView.Adapter<AlternateProductsAdapter.AlternateProductViewHolder>() {

    private val products: MutableList<Product> = mutableListOf()
    /**
     * -1 means nothing is selected. Clearing a selection resets the value to -1.
     */
    private var selectedProductId: Int = -1

    interface OnItemChecked {
        fun onItemChecked(isChecked: Boolean, product: Product)
    }

    inner class AlternateProductViewHolder(itemView: View, listener: OnItemChecked) : RecyclerView.ViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                // This captures the old id before it is overwritten, so the old row can still be
                // found and unchecked afterwards.
                val tempSelected = selectedProductId

                // The checkbox reads as last bound, so an unchecked box means this click selects
                // the product. For example, with id 5 selected, a click on the row for id 7 sends
                // (true, 7), sets the id to 7, and rebinds row 7 as checked and row 5 as
                // unchecked.
                if (!itemView.findViewById<CheckBox>(R.id.checkbox).isChecked) {
                    listener.onItemChecked(true, products[adapterPosition])
                    selectedProductId = products[adapterPosition].id
                } else {
                    listener.onItemChecked(false, products[adapterPosition])
                    selectedProductId = -1
                }

                notifyItemChanged(adapterPosition)
                // Refresh the row that was selected before this click
                products.forEachIndexed { index, product ->
                    if (product.id == tempSelected) {
                        notifyItemChanged(index)
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlternateProductViewHolder {
        return AlternateProductViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_swap_product_item, parent, false), listener)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: AlternateProductViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tvProduct).text = products[position].name
        holder.itemView.findViewById<TextView>(R.id.tvPrice).text = "" + products[position].price

        Glide.with(holder.itemView.context)
                .load(products[position].imageUrl)
                .apply(RequestOptions()
                        .centerCrop())
                .into(holder.itemView.findViewById<ImageView>(R.id.ivProduct))

        // Only the row whose id equals selectedProductId is checked. This is how single selection
        // holds even when views are recycled.
        holder.itemView.findViewById<CheckBox>(R.id.checkbox).isChecked = products[position].id == selectedProductId
    }

    fun setItems(items: List<Product>) {
        products.clear()
        products.addAll(items)

        // selectedProductId is not reset here, so a product with the same id in the new list
        // appears checked.
        notifyDataSetChanged()
    }
}
