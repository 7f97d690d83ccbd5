/*
 * Lists products in a RecyclerView so the user can pick quantities for new items or, in swap mode,
 * for replacement items, and can tick products flagged isExist. Each bind copies savedOrderDetails
 * into orderDetails and fills the row from the items map. While the row is filled, isScrolling is
 * raised so the click and checkbox listeners ignore those changes. Taps on plus, minus, the add
 * icon and the quantity layout update items, and in swap mode also swapedItems; checkbox toggles
 * are stored in checkedAndUncheckedOrderDetails by detailId. The caller supplies rows through
 * setProducts and drains the three maps through getItems, getSwapedItems and getProducts, each of
 * which returns its map and starts an empty one.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.additem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.network.models.OrderDetail
import ge.lemondo.moitane.shopper.network.models.Product
import ge.lemondo.moitane.shopper.utils.savedOrderDetails

/**
 * isFromSwap picks the toast text and decides whether plus and add-icon taps also write the count
 * into swapedItems.
 */
class AddNewItemAdapter(private val context: Context, private var isFromSwap: Boolean) : RecyclerView.Adapter<AddNewItemAdapter.MyViewHolder>() {

    private var products: List<Product> = ArrayList()
    /**
     * Refilled from the shared savedOrderDetails on every bind.
     */
    private val orderDetails: ArrayList<OrderDetail> = ArrayList()
    /**
     * Maps product id to chosen quantity; an id is removed when minus reaches zero or the quantity
     * layout is tapped, and while it is present, binding shows the quantity layout instead of the
     * add icon.
     */
    private var items: HashMap<Int, Int> = HashMap()
    /**
     * Same shape as items but written only in swap mode, while removals happen in both modes.
     */
    private var swapedItems: HashMap<Int, Int> = HashMap()
    /**
     * Keyed by detailId: whether the user last checked or unchecked that row.
     */
    private var checkedAndUncheckedOrderDetails: HashMap<Int, Boolean> = HashMap()
    private var isScrolling = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddNewItemAdapter.MyViewHolder {
        return MyViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_add_item, parent, false))
    }

    override fun onBindViewHolder(holder: AddNewItemAdapter.MyViewHolder, position: Int) {
        // Stops this holder from being recycled, so views changed in onClick are not carried over
        // to another product's row.
        holder.setIsRecyclable(false)
        val productPosition = products[position]
        orderDetails.clear()
        orderDetails.addAll(savedOrderDetails)
        // onClick and onCheckedChanged ignore changes while this is true, which is only while the
        // quantity label and the checkbox are being filled here.
        isScrolling = true
        if (items.containsKey(productPosition.id)) {
            holder.quantityLayout.visibility = View.VISIBLE
            holder.quantityImage.visibility = View.GONE
            // The key is known to exist here, so for items {42 to 3} the label reads "3", the
            // layout shows and the add icon hides.
            try {
                holder.quantityLabel.text = items[productPosition.id].toString()
            } catch (e: Exception) {
                e.printStackTrace()
                holder.quantityLabel.text = "1"
            }
        } else {
            holder.quantityLayout.visibility = View.GONE
            holder.quantityImage.visibility = View.VISIBLE
        }
        holder.name.text = "" + productPosition.name
        if (productPosition.isExist) {
            holder.quantityImage.visibility = View.GONE
            holder.checkProduct.visibility = View.VISIBLE
            // Setting isChecked fires onCheckedChanged when the state changes, which ignores it
            // while isScrolling is set, so only the user's toggles are recorded.
            holder.checkProduct.isChecked = productPosition.isChecked
        } else {
            // For products without isExist the add icon follows items again; for isExist products
            // it stays hidden even with no quantity chosen.
            holder.quantityImage.visibility = if (items.containsKey(productPosition.id)) View.GONE else View.VISIBLE
            holder.checkProduct.visibility = View.GONE
        }
        isScrolling = false
        // Price gets the lari sign appended, so 2.5 shows as "2.5₾".
        holder.price.text = "${productPosition.price}₾"
        Glide.with(context).load(productPosition.imageUrl).apply(RequestOptions().centerCrop()).into(holder.picture)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Replaces every row and redraws them all; the maps are keyed by id, so picks made earlier
     * stay for products with the same id.
     */
    fun setProducts(products: List<Product>) {
        this.products = products
        notifyDataSetChanged()
    }

    // Returns the collected items and starts a fresh map
    fun getItems(): HashMap<Int, Int> {
        val current = items
        items = HashMap()
        return current
    }

    /**
     * Hands over the checkbox map, keyed by detailId rather than product id, and starts an empty
     * one.
     */
    fun getProducts(): HashMap<Int, Boolean> {
        val current = checkedAndUncheckedOrderDetails
        checkedAndUncheckedOrderDetails = HashMap()
        return current
    }

    fun getSwapedItems(): HashMap<Int, Int> {
        val current = swapedItems
        swapedItems = HashMap()

        return current
    }

    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        var picture: ImageView = view.findViewById(R.id.add_item_adapter_product_image)
        var name: TextView = view.findViewById(R.id.add_item_adapter_product_name)
        var weight: TextView = view.findViewById(R.id.add_item_adapter_weight)
        var price: TextView = view.findViewById(R.id.add_item_adapter_price)
        var quantityLayout: FrameLayout = view.findViewById(R.id.add_item_quantity_layout)
        var minus: TextView = view.findViewById(R.id.add_item_quantity_minus)
        var plus: TextView = view.findViewById(R.id.add_item_quantity_plus)
        var quantityLabel: TextView = view.findViewById(R.id.add_item_quantity_label)
        var contentLayout: LinearLayout = view.findViewById(R.id.add_order_detail_content)
        var quantityImage: ImageView = view.findViewById(R.id.add_item_quantity)
        var checkProduct: CheckBox = view.findViewById(R.id.product_adapter_checkbox)

        init {
            minus.setOnClickListener(this)
            plus.setOnClickListener(this)
            contentLayout.setOnClickListener(this)
            quantityLayout.setOnClickListener(this)
            quantityImage.setOnClickListener(this)

            checkProduct.setOnCheckedChangeListener(this)
        }

        /**
         * The current count is read back from the label, not from items, so a label that does not
         * parse as an integer ends in the catch with an error toast and no map change.
         */
        override fun onClick(v: View) {
            if (!isScrolling) {
                var quantity: Int
                try {
                    quantity = quantityLabel.text.toString().toInt()
                    when (v.id) {
                        R.id.add_item_quantity_minus ->
                            if (quantity > 0) {
                                quantity--
                                if (quantity == 0) {
                                    items.remove(products[adapterPosition].id)
                                    swapedItems.remove(products[adapterPosition].id)
                                } else {
                                    items[products[adapterPosition].id] = quantity
                                    if (isFromSwap) swapedItems[products[adapterPosition].id] = quantity
                                }
                                quantityLabel.text = quantity.toString()
                                Toast.makeText(context, "PRODUCT REMOVED", Toast.LENGTH_SHORT).show()
                            }
                        R.id.add_item_quantity_plus -> {
                            quantity++
                            items[products[adapterPosition].id] = quantity
                            quantityLabel.text = quantity.toString()
                            // In swap mode the new count also goes into swapedItems, which minus
                            // and layout taps change the same way as items.
                            if (!isFromSwap) {
                                Toast.makeText(context, "PRODUCT ADDED", Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "PRODUCT SWAPPED", Toast.LENGTH_SHORT).show()
                                swapedItems[products[adapterPosition].id] = quantity
                            }
                        }
                        // The add icon records a quantity only when the label reads 0, setting it
                        // to 1 and storing it; any other label value just reveals the quantity
                        // layout without touching items.
                        R.id.add_item_quantity -> {
                            if (quantity == 0) {
                                quantity++
                                items[products[adapterPosition].id] = quantity
                                quantityLabel.text = quantity.toString()
                                if (!isFromSwap) {
                                    Toast.makeText(context, "PRODUCT ADDED", Toast.LENGTH_SHORT).show()
                                } else {
                                    Toast.makeText(context, "PRODUCT SWAPPED", Toast.LENGTH_SHORT).show()
                                    swapedItems[products[adapterPosition].id] = quantity
                                }
                            }
                            quantityImage.visibility = View.GONE
                            quantityLayout.visibility = View.VISIBLE
                        }
                        // Tapping the quantity layout drops the product from both maps and swaps
                        // back to the add icon, but it leaves the label text as it was.
                        R.id.add_item_quantity_layout -> {
                            items.remove(products[adapterPosition].id)
                            swapedItems.remove(products[adapterPosition].id)
                            quantityLayout.visibility = View.GONE
                            quantityImage.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(context, "ERROR", Toast.LENGTH_LONG).show()
                }
            }
        }

        override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
            // The last toggle wins: unticking stores false instead of removing the key, so the map
            // reports every detailId the user touched.
            if (!isScrolling) checkedAndUncheckedOrderDetails[products[layoutPosition].detailId] = isChecked
        }
    }

    /**
     * Callbacks a host can implement: onAddProductClick takes a map shaped like getItems with the
     * mode flag, onItemChecked the getProducts map and onItemSwaped the getSwapedItems map.
     */
    interface AddProductListener {
        fun onAddProductClick(items: HashMap<Int, Int>, isFromSwap: Boolean)
        fun onAddNewProductClick(productName: String, price: Double?, quantity: Int, sellType: String)
        fun onItemAddClick(id: Int)
        fun onItemRemoveClick(id: Int)
        fun onItemChecked(products: HashMap<Int, Boolean>)
        fun onItemSwaped(swapedItems: HashMap<Int, Int>)
    }
}
