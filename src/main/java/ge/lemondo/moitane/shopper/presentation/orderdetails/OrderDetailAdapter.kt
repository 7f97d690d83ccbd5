/*
 * Shows a flat list of order items as rows, each with an optional category header bar above the
 * item body, where headers mark runs of equal categoryId. setOrderDetails stores the list, seeds
 * the collected ids from items that arrive checked and works out the header positions.
 * onBindViewHolder then reads those positions, the collapsed categories and the shopping flag to
 * show or hide parts of each row. Checkbox toggles made by the user go to the hosting context,
 * update the collected ids and rewrite the matching header count through headerMap without a
 * rebind. Header and dot clicks act, and checkboxes show, only after startShopping(true).
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.content.Context
import android.graphics.Paint
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.OrderDetail
import java.util.HashMap
import java.util.Locale

/**
 * The context must implement ProductItemClickListener, since the field below casts it at
 * construction. onImageClicked gets the tapped item's image URL, or an empty string when that URL
 * is null.
 */
class OrderDetailAdapter(private val context: Context,
                         private val onImageClicked: (imageUrl :String) -> Unit)
: RecyclerView.Adapter<OrderDetailAdapter.MyViewHolder>() {

    private var orderDetails: List<OrderDetail> = arrayListOf()
    /**
     * Set only by startShopping; read when binding and when handling clicks.
     */
    private var isShoppingStarted: Boolean = false
    private val productItemClickListener: ProductItemClickListener = context as ProductItemClickListener
    /**
     * Holds categoryIds, not item ids: a category listed here is collapsed, so its item bodies are
     * hidden and its header shows the arrow and line.
     */
    private val hideItemIds: MutableList<Int> = arrayListOf()
    /**
     * Adapter positions that start a new run of categoryId; only these rows show the category bar.
     */
    private var headerPositions: MutableList<Int> = arrayListOf()
    /**
     * Ids of items counted as collected; feeds the header counts and isAllItemCollected.
     */
    private val collectedItemIds : MutableList<Int> = arrayListOf()
    /**
     * Maps a categoryId to the count label of the header row bound for it, so a checkbox toggle
     * can update that label without rebinding. A row bound anew leaves its old category.
     */
    private val headerMap = HashMap<Int,TextView>()
    private var checked = false
    private var checkedFromRealClick = true


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_order_detail_product_list, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Each branch sets both states of every view it touches, because a recycled holder keeps
     * whatever the previous bind left.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = orderDetails[position]
        Log.e("Checked->>>", checked.toString())

        if (isShoppingStarted) {
            holder.compatCheckBox.visibility = View.VISIBLE

        } else {
            holder.compatCheckBox.visibility = View.GONE
        }
        // Unlinks this holder's label from the category it served before, so a toggle in that
        // category cannot overwrite a row now showing another item.
        headerMap.values.remove(holder.count)
        if (headerPositions.contains(position)) {
            headerMap[model.categoryId] = holder.count
            holder.categoryBar.visibility = View.VISIBLE
            holder.itemName.text = model.category
            // Example: three items in category 7 with one collected gives "1/3 Items".
            val countSum = getItemCountByCategoryId(model.categoryId)
            holder.count.text = getCollectedItemCountByCategoryId(model.categoryId).toString() + "/" + countSum + " Items"
            if (hideItemIds.contains(model.categoryId)) {
                holder.aarow.visibility = View.VISIBLE
                holder.line.visibility = View.VISIBLE
            } else {
                holder.aarow.visibility = View.GONE
                holder.line.visibility = View.INVISIBLE
            }
        } else {
            holder.categoryBar.visibility = View.GONE
        }
        // Collapsing hides the body of every row in the category, the header row's own item
        // included, while the header bar stays visible.
        if (hideItemIds.contains(model.categoryId)) {
            holder.contentLayout.visibility = View.GONE
        } else {
            holder.contentLayout.visibility = View.VISIBLE
        }
        // Checkbox changes made while binding must not reach the listener
        checkedFromRealClick = false
        // checked is a nullable Boolean, so a null takes the empty branch and leaves the checkbox
        // and strike-through as the recycled view had them.
        when (model.checked) {
            true -> {

                holder.compatCheckBox.isChecked = true
                holder.selectActionBtn.background = context.resources.getDrawable(R.drawable.collected_item_dot_bg)
                holder.productName.paintFlags = holder.productName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            }

            false -> {
                holder.selectActionBtn.background = context.resources.getDrawable(R.drawable.sign_in_button_bg)
                holder.compatCheckBox.isChecked = false
                holder.productName.paintFlags = 1281
            }

            else -> {}
        }
        checkedFromRealClick = true
        var orderDetailProductType = ""

        // A non-empty comment takes the place of the sell type on the second line.
        if (model.comment != null && model.comment != "")
            orderDetailProductType = model.comment.toString()
        else
            orderDetailProductType = model.productSellType.toString()
        try {
            if (model.barCode.isNotEmpty()) {
                // trimIndent drops the blank first and last lines and the shared indent, giving
                // e.g. "123 - Milk" above the sell type on a second line.
                holder.productName.text = "\n            ${model.barCode} - ${model.productName}\n            ${orderDetailProductType}\n            ".trimIndent()
            } else {
                holder.productName.text = "\n            ${model.productName}\n            ${orderDetailProductType}\n            ".trimIndent()

            }
        } catch (e: Exception) {
            holder.productName.text = model.productName
        }

        holder.quantity.text = "x${model.productQuantity}"
        // Locale.US keeps a dot as the decimal separator: 3.5 shows as "3.50₾".
        holder.price.text = String.format(Locale.US, "%.2f", model.productFullPrice) + "₾"
        Glide.with(context)
                .load(model.productImageUrl)
                .apply(RequestOptions().centerCrop())
                .into(holder.icon)

    }

    override fun getItemCount(): Int {
        return orderDetails.size
    }

    /**
     * Header positions are rebuilt from scratch on every new list. An empty list yields no
     * headers. The items that arrive checked are the collected ones.
     */
    fun setOrderDetails(orderDetails: List<OrderDetail>) {
        this.orderDetails = orderDetails
        collectedItemIds.clear()
        // it.checked == true counts a null as not collected.
        orderDetails.forEach { if (it.checked == true) collectedItemIds.add(it.id) }
        headerPositions = arrayListOf()
        var prev: OrderDetail? = null
        // Example: categoryIds [5, 5, 7, 5] give headers at 0, 2 and 3; a category that comes back
        // after another starts a new header, and both headers for 5 share one headerMap key, so
        // the one bound last receives count updates.
        orderDetails.forEachIndexed { index, element ->
            if (prev != null) {
                if (prev!!.categoryId != element.categoryId) {
                    headerPositions.add(index)
                }
            } else {
                headerPositions.add(index)
            }
            prev = element
        }
        notifyDataSetChanged()
    }

    /**
     * Rebuilds the list without the matching item through setOrderDetails, which also recomputes
     * headers and collected ids; an id not in the list leaves everything as it is.
     */
    fun removeOrderDetails(orderDetailId: Int) {
        orderDetails.forEach {
            if (it.id == orderDetailId) {
                    setOrderDetails(orderDetails - it)
            }
        }

    }

    /**
     * Rebinds every row so the checkboxes appear or vanish at once.
     */
    fun startShopping(isShoppingStarted: Boolean) {
        this.isShoppingStarted = isShoppingStarted
        notifyDataSetChanged()
    }

    fun isAllItemCollected(): Boolean {
       // collectedItemIds holds the items that arrived checked and follows each checkbox toggle.
       return collectedItemIds.size==orderDetails.size
    }
    /**
     * Counts the category's items whose id appears in collectedItemIds, scanning the whole list
     * rather than one header run.
     */
    private fun getCollectedItemCountByCategoryId(categoryId: Int): Int {
        var sum = 0
        var collectedItemCount=0
        orderDetails.forEach{
            if(it.categoryId == categoryId){
                sum++
                collectedItemIds.forEach{ collectedItem->
                    if(it.id == collectedItem)
                        collectedItemCount++
                }
            }
        }
        return collectedItemCount
    }

    /**
     * Adds the item when it is checked and removes it when unchecked.
     */
    private fun markItemAsBought(id : Int, checked: Boolean) {
        // The contains check keeps an id from being added twice, which would raise the header
        // counts.
        if(checked && !collectedItemIds.contains(id)){
            collectedItemIds.add(id)
        }else if(!checked){
            collectedItemIds.remove(id)
        }
        Log.e("asdasdas",collectedItemIds.toString())
    }
    /**
     * Counts across the whole list, so with categoryIds [5, 5, 7, 5] every header for category 5
     * shows a total of 3.
     */
    private fun getItemCountByCategoryId(categoryId: Int): Int {
        var sum : Int = 0
        orderDetails.forEach {
            if(it.categoryId == categoryId){
                sum++
            }
        }
        return sum
    }

    /**
     * Listeners are attached once when the holder is created; each handler reads the item through
     * layoutPosition at event time, so it acts on whatever item the holder shows then.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener, CompoundButton.OnCheckedChangeListener {


        var selectActionBtn: View = itemView.findViewById(R.id.product_adapter_dot_layout)
        var productName: TextView = itemView.findViewById(R.id.product_detail_name_label)
        var quantity: TextView = itemView.findViewById(R.id.product_quantity)
        var price: TextView = itemView.findViewById(R.id.product_price)
        var icon: ImageView = itemView.findViewById(R.id.product_adapter_item_icon)
        var itemName: TextView = itemView.findViewById(R.id.category_name)
        var line: View = itemView.findViewById(R.id.sweets_line)
        var count: TextView = itemView.findViewById(R.id.sweets_item_count)
        var categoryBar: ConstraintLayout = itemView.findViewById(R.id.category_count_bar)
        var contentLayout: ConstraintLayout = itemView.findViewById(R.id.order_detail_container)
        var compatCheckBox = itemView.findViewById<AppCompatCheckBox>(R.id.product_adapter_checkbox)
        var aarow = itemView.findViewById<ImageView>(R.id.product_category_aarow)


        init {
            categoryBar.setOnClickListener(this)
            selectActionBtn.setOnClickListener{ onClick(it)}
            compatCheckBox.setOnCheckedChangeListener{ buttonView, isChecked ->
                onCheckedChanged(buttonView, isChecked)
            }

            icon.setOnClickListener{
                // Looks up the tapped row's item and passes its image URL to onImageClicked.
                val item = orderDetails[layoutPosition]

                onImageClicked(item.productImageUrl?: "")
            }

        }

        override fun onClick(view: View) {
            when (view.id) {
                // Toggles the collapsed state of the tapped header's category during shopping; the
                // full rebind then hides or shows every row of that category.
                R.id.category_count_bar -> if (isShoppingStarted) {
                    if (hideItemIds.contains(orderDetails[layoutPosition].categoryId)) {
                        hideItemIds.remove(orderDetails[layoutPosition].categoryId)
                    } else {
                        hideItemIds.add(orderDetails[layoutPosition].categoryId)
                    }
                    notifyDataSetChanged()
                }
                R.id.product_adapter_dot_layout ->
                {
                    if(isShoppingStarted) {
                        Log.e("jehnfjenfer", checked.toString())
                        // Requires checked to be non-null here; an item already checked does
                        // nothing, and an unchecked one is handed to onSelectActionClick.
                        if (orderDetails[layoutPosition].checked!!) {

                            Log.e("Nothing", "Happend Bitchiiz")
                        } else {
                            productItemClickListener.onSelectActionClick(orderDetails[layoutPosition])
                        }
                    }
                }
            }
        }

        override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {

                // For a user toggle the order is: tell the listener, with exceptions logged and
                // not rethrown, restyle the row, update the collected ids, then refresh the header
                // label.
                if (checkedFromRealClick) {
                    if (isChecked) {
                        try {
                            productItemClickListener.checkedOrderDetail(orderDetails[layoutPosition].id)
                        } catch (e: Exception) {
                            Log.e("Error", e.toString())
                        }
                        selectActionBtn.background = context.resources.getDrawable(R.drawable.collected_item_dot_bg)
                        productName.paintFlags = productName.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                    } else {
                        try {
                            productItemClickListener.uncheckOrderDetail(orderDetails[layoutPosition].id)
                        } catch (e: Exception) {
                            Log.e("Error", e.toString())
                        }
                        selectActionBtn.background = context.resources.getDrawable(R.drawable.sign_in_button_bg)
                        productName.paintFlags = 1281
                    }
                    markItemAsBought(orderDetails[layoutPosition].id, isChecked)
                    val countSum = getItemCountByCategoryId(orderDetails[layoutPosition].categoryId)
                    // Updates the label only while a header for this category is bound; if none
                    // is, the count is computed afresh the next time that header binds.
                    headerMap[orderDetails[layoutPosition].categoryId]?.text = getCollectedItemCountByCategoryId(orderDetails[layoutPosition].categoryId).toString() + "/" + countSum + " Items"
                }
            }

    }

    /**
     * Implemented by the context passed to the adapter; the checked and uncheck calls receive item
     * ids, and onSelectActionClick receives the whole item.
     */
    interface ProductItemClickListener {
        fun checkedOrderDetail(id: Int)
        fun uncheckOrderDetail(id: Int)
        fun onSelectActionClick(orderDetail: OrderDetail)
        fun scrolltoPosition(position: Int)
    }
}
