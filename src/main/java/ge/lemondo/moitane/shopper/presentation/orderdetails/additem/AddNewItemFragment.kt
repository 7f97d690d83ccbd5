/*
 * A bottom-sheet screen for searching products by typed or scanned text and passing the chosen,
 * swapped or checked items, or a hand-entered product, back to the hosting activity. Typing in the
 * input is debounced and sent to the presenter, which calls back onGetProducts; the results are
 * matched against savedOrderDetails and shown in the adapter. When a search returns nothing, the
 * query text becomes tappable and opens a dialog for entering a custom product. The host must
 * implement AddNewItemAdapter.AddProductListener; onDestroy reports the adapter's final state to
 * it.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails.additem

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding4.widget.textChangeEvents

import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.OrderDetail
import ge.lemondo.moitane.shopper.network.models.Product
import ge.lemondo.moitane.shopper.presentation.qrscan.QRScanActivity
import ge.lemondo.moitane.shopper.utils.savedOrderDetails

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

import java.util.ArrayList
import java.util.concurrent.TimeUnit

class AddNewItemFragment : Fragment(), IAddNewItemView {
    private var presenter: AddNewItemPresenter? = null
    private var layout: View? = null
    private var inputContainer: LinearLayout? = null
    private var contentView: View? = null
    private var input: EditText? = null
    /**
     * Width the input had before its last resize, used as the target when focus is lost.
     */
    private var inputPreviousWidth = 0
    /**
     * Expanded width of the focused input, computed once from the screen width.
     */
    private var inputWidthAfterAnim = 0
    private var cancelBtn: TextView? = null
    private var addBtn: TextView? = null
    private var newItemsRecyclerview: RecyclerView? = null
    private var addNewItemAdapter: AddNewItemAdapter? = null
    private var addProductListener: AddNewItemAdapter.AddProductListener? = null
    /**
     * Cached display metrics, so the expanded width is measured only on the first focus change.
     */
    private var displayMetrics: DisplayMetrics? = null
    private var productName: TextView? = null
    private var progressBar: ProgressBar? = null
    private var scanBarcodeBtn: ImageView? = null
    private var orderDetail: ArrayList<OrderDetail> = ArrayList()


    /**
     * Read from the "is_from_swap" argument; it decides whether onDestroy reports added items or
     * swapped items.
     */
    private var isFromSwap = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        layout = inflater.inflate(R.layout.fragment_add_item, container, false)
        presenter = AddNewItemPresenter(this)
        contentView = layout?.findViewById(R.id.add_item_fragment_content_layout)
        cancelBtn = layout?.findViewById(R.id.add_item_cancle_btn)
        input = layout?.findViewById(R.id.new_item_input)
        inputContainer = layout?.findViewById(R.id.new_item_input_layout)
        newItemsRecyclerview = layout?.findViewById(R.id.new_item_recyclerview)
        addBtn = layout?.findViewById(R.id.add_item_btn)
        // requireArguments throws if the fragment was created without an arguments bundle.
        isFromSwap = requireArguments().getBoolean("is_from_swap", false)
        addNewItemAdapter = AddNewItemAdapter(
          requireContext(), isFromSwap
        )
        productName = layout?.findViewById(R.id.tvProductName)

        val linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        newItemsRecyclerview?.layoutManager = linearLayoutManager
        newItemsRecyclerview?.adapter = addNewItemAdapter
        progressBar = layout?.findViewById(R.id.loader)
        scanBarcodeBtn = layout?.findViewById(R.id.btnScanBarcode)

        setListeners()
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The colored status bar stays while the sheet is open; onDetach resets it to white.
        setStatusBarColor(Color.parseColor("#691B1F34"))

        val animation = AnimationUtils.loadAnimation(context, R.anim.fragment_from_bottom)
        contentView!!.startAnimation(animation)
    }

    private fun setListeners() {
        productName!!.setOnClickListener {
            showEditProductDialog()
        }
        input!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (displayMetrics == null) {
                displayMetrics = DisplayMetrics()
                (context as AppCompatActivity?)!!.windowManager.defaultDisplay.getMetrics(displayMetrics)
                // For example, a 1080 px wide screen gives 1080 / 1.5 = 720 px.
                inputWidthAfterAnim = (displayMetrics!!.widthPixels / 1.5).toInt()
            }
            // The argument is read before scaleInput overwrites inputPreviousWidth. If the input
            // is 400 px on focus, it widens to 720 and stores 400; on blur it is given 400, stores
            // 720 and shrinks back to 400.
            scaleInput(if (hasFocus) inputWidthAfterAnim else inputPreviousWidth)
        }

        // A search fires only 500 ms after the last text change. The empty error callback stops
        // RxJava from rethrowing a stream error.
        input?.let {
            it.textChangeEvents()
              .debounce(500, TimeUnit.MILLISECONDS)
              .observeOn(AndroidSchedulers.mainThread())
              .subscribe(
                {
                    if (arguments != null) {
                        // The blank check reads the input field, while the query below uses the
                        // untrimmed text of the change event, because the inner `it` is the event.
                        if (input!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {
                            progressBar?.visibility = View.VISIBLE

                            presenter?.getProducts(
                              arguments?.getInt("orderId", 0) ?: 0,
                              it.text.toString(),
                              LocalDataProvider.getToken(requireContext())
                            )
                        }
                    }
                }, {})
        }

        // Hands the adapter's current items to the host without closing the sheet.
        addBtn!!.setOnClickListener { _ ->
            addProductListener!!.onAddProductClick(
                addNewItemAdapter!!.getItems(),
                isFromSwap
            )
        }

        // A tap on the sheet's background or on cancel hides the keyboard and then pops the back
        // stack, which closes this fragment.
        layout!!.findViewById<View>(R.id.design_bottom_sheet).setOnClickListener {
            if (context != null) {
                hideKeyboard(context as AppCompatActivity?)
                (context as AppCompatActivity).onBackPressed()
            }
        }

        layout!!.findViewById<View>(R.id.add_item_cancle_btn).setOnClickListener {
            if (context != null) {
                hideKeyboard(context as AppCompatActivity?)
                (context as AppCompatActivity).onBackPressed()
            }
        }

        scanBarcodeBtn!!.setOnClickListener {
            // Request code 5 is matched in onActivityResult to read the scanned text.
            startActivityForResult(
              Intent(context, QRScanActivity::class.java),
              5
            )
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement the listener; every later call
        // to addProductListener relies on it.
        addProductListener = context as AddNewItemAdapter.AddProductListener
    }

    companion object {
        /**
         * The custom product dialog's update button.
         */
        @JvmStatic
        fun handleAddClick(
          priceLabel: AppCompatEditText,
          productWeight: AppCompatEditText,
          fragment: AddNewItemFragment,
          productCount: TextView,
          dialog: AlertDialog,
          view: View
        ) {
            // Runs only when weight is non-null and the price, with spaces removed, is not empty;
            // otherwise the tap does nothing. The custom product's name is the trimmed search
            // text, the price is parsed as Double and the count as Int.
            if (productWeight.text != null &&
              priceLabel.text != null && priceLabel.text.toString().replace(" ", "") != ""
            ) {
                if (priceLabel.text != null && priceLabel.text.toString() != "") {

                    fragment.addProductListener!!.onAddNewProductClick(
                      fragment.input!!.text.toString()
                        .trim { it <= ' ' },
                      priceLabel.text.toString().toDouble(),
                      productCount.text.toString().toInt(),
                      productWeight.text.toString().trim { it <= ' ' }
                    )
                    // The keyboard is hidden before the back press so it does not stay over the
                    // previous screen; the dialog is dismissed last.
                    hideKeyboard(fragment.context as AppCompatActivity?)
                    (fragment.context as AppCompatActivity?)!!.onBackPressed()
                    dialog.dismiss()
                } else {
                    Toast.makeText(fragment.activity, "EMPTY FIELD", Toast.LENGTH_LONG).show()
                }
            }
        }

        /**
         * Uses the window token of the activity's content view to hide the soft keyboard for that
         * window.
         */
        fun hideKeyboard(activity: Activity?) {
            val view = activity!!.findViewById<View>(android.R.id.content)
            if (view != null) {
                val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }


    fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val window = (context as AppCompatActivity?)!!.window
            // Setting statusBarColor only takes effect when the window draws system bar
            // backgrounds, which is available from API 21.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = color
        }
    }

    /**
     * Animates layoutParams.width over 300 ms from the measured width to size, and shows the
     * cancel button when it ends. Pivots are set to 0 so any scaling is anchored at the top-left
     * corner.
     */
    private fun scaleInput(size: Int) {
        input!!.pivotX = 0f
        input!!.pivotY = 0f
        inputPreviousWidth = input!!.measuredWidth
        val anim = ValueAnimator.ofInt(
          input!!.measuredWidth,
          size
        )
        anim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
                cancelBtn!!.visibility = View.VISIBLE
            }

            override fun onAnimationCancel(animator: Animator) {}
            override fun onAnimationRepeat(animator: Animator) {}
        })
        anim.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams = input!!.layoutParams
            layoutParams.width = value
            input!!.layoutParams = layoutParams
        }
        anim.duration = 300
        anim.start()
    }

    override fun onDetach() {
        // Restores a white status bar and plays the slide-out animation on the content before
        // detaching.
        setStatusBarColor(Color.WHITE)
        val animation = AnimationUtils.loadAnimation(context, R.anim.fragment_bottom_out_anim)

        contentView!!.startAnimation(animation)
        super.onDetach()
    }

    /**
     * Called by the presenter with search results; it hides the loader started by the text
     * watcher.
     */
    override fun onGetProducts(products: List<Product>) {
        progressBar!!.visibility = View.GONE
        for (i in products.indices) {
            Log.e("blabala->>", i.toString())
            for (detail in savedOrderDetails) {
                detail.productName?.let {
                    Log.e("darararaaa", it)
                }
                // A product already in savedOrderDetails is marked as existing, takes that
                // detail's checked state and keeps its detail id so the adapter can tell it from
                // new products. Each product is compared against every saved detail.
                if (detail.productId == products[i].id) {
                    products[i].exist = true
                    products[i].checked = detail.checked!!
                    products[i].detailId = detail.id
                }

            }

        }
        addNewItemAdapter!!.setProducts(products)
        productName!!.text = input!!.text.toString().trim { it <= ' ' }
        // The query text is shown only on an empty result, giving the user a way to open the
        // custom-product dialog.
        productName!!.visibility = if (products.isEmpty()) View.VISIBLE else View.GONE

    }

    override fun onDestroy() {
        // Dropping the presenter means later search text does not reach it.
        presenter = null
        super.onDestroy()
        // In normal mode the adapter's items are reported as additions; in swap mode only the
        // swapped items are reported. In both cases the checked state of all products is then
        // passed to onItemChecked.
        if (!isFromSwap) {
            addProductListener!!.onAddProductClick(
                addNewItemAdapter!!.getItems(),
                isFromSwap
            )
        } else {
            addProductListener!!.onItemSwaped(
              addNewItemAdapter!!.getSwapedItems()
            )
        }
        addProductListener!!.onItemChecked(addNewItemAdapter!!.getProducts())
    }

    override fun envUrl(): String {
        // Reads the "url" entry of the "env_url" preferences, falls back to a built-in default and
        // returns an empty string when no context is attached.
        return context?.getSharedPreferences(
          "env_url", Context.MODE_PRIVATE
        )?.getString("url", "https://api.grocery.example/v1/") ?: ""
    }

    override fun onResume() {
        super.onResume()
        // Posting defers the focus request and the forced keyboard until the current message is
        // handled, after the view is attached. The focus change also widens the input.
        Handler().post {
            input!!.requestFocus()
            val imm = activity
              ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
        }
    }

    private fun showEditProductDialog() {
        // AlertDialog.findViewById returns views only after show() has inflated the content, so
        // show is called before any lookup.
        val dialog = AlertDialog.Builder(activity as Context)
          .setView(R.layout.edit_product_layout).create()
        dialog.window?.setBackgroundDrawable(
          resources.getDrawable(R.drawable.dialog_rounded_corner_bg)
        )
        dialog.show()
        val dialogLayout = dialog.findViewById<View>(R.id.layoutProduct)!!
        val dialogTitle = dialog.findViewById<TextView>(R.id.tvProductName)!!
        // The product details section is hidden and the title shows the trimmed search text as the
        // new product's name.
        dialogLayout.visibility = View.GONE
        dialogTitle.visibility = View.VISIBLE
        dialogTitle.setText(input!!.text.toString().trim { it <= ' ' })

        val updateBtn = dialog.findViewById<TextView>(R.id.update_btn)
        val minusBtn = dialog.findViewById<TextView>(R.id.minus)
        val productCount = dialog.findViewById<TextView>(R.id.count)
        val plusBtn = dialog.findViewById<TextView>(R.id.plus)
        val priceLabel = dialog.findViewById<AppCompatEditText>(R.id.update_item_price_label)
        val imageLabel = dialog.findViewById<ImageView>(R.id.edit_product_image)
        val nameLabel = dialog.findViewById<TextView>(R.id.edit_product_name)
        val xBtn = dialog.findViewById<ImageView>(R.id.edit_product_x_button)
        val productWeight =
          dialog.findViewById<AppCompatEditText>(R.id.edit_product_weight_input)


        // Listeners are attached only if every view is found in the inflated layout; otherwise the
        // dialog shows with no working buttons.
        if (productWeight != null &&
          imageLabel != null &&
          nameLabel != null &&
          priceLabel != null &&
          updateBtn != null &&
          plusBtn != null &&
          minusBtn != null &&
          xBtn != null &&
          productCount != null
        ) {
            // The count starts at 1. Minus stops at 0, and plus has no upper limit.
            productCount.text = "1"
            updateBtn.setOnClickListener(AddNewItemClickListener(priceLabel, productWeight, this, productCount, dialog))

            xBtn.setOnClickListener {
                dialog.dismiss()
            }

            minusBtn.setOnClickListener {
                val count = productCount.text.toString().toInt()
                if (count > 0)
                    productCount.text = (count - 1).toString()
            }

            plusBtn.setOnClickListener {
                var count = productCount.text.toString().toInt()
                count += 1
                productCount.text = count.toString()

            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Putting the scanned "result" into the input fires its text watcher, so a scan starts the
        // same debounced search as typing.
        if (requestCode == 5) {
            if (data != null) {
                val result = data.getStringExtra("result")
                input!!.setText(result)

            }
        }
    }
}
