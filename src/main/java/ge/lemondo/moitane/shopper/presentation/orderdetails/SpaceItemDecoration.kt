/*
 * Gives every RecyclerView item the same fixed spacing on each side that was configured. The four
 * constructor values go to getDimension, so they are dimension resource IDs, not raw numbers. They
 * are turned into whole pixels once, at construction, and getItemOffsets copies them into the
 * offset rectangle for each item.
 */
package ge.lemondo.moitane.shopper.presentation.orderdetails

import android.content.Context
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class SpaceItemDecoration(
    context: Context,
    horizontalMarginInDpRight: Int? = null,
    horizontalMarginInDpLeft: Int? = null,
    verticalMarginInDpTop: Int? = null,
    verticalMarginInDpBottom: Int? = null
) : RecyclerView.ItemDecoration() {
    /**
     * toInt() truncates the pixel value, so 8.75 px becomes 8; a null argument leaves that side
     * unset.
     */
    private val horizontalMarginInPxRight: Int? =
        horizontalMarginInDpRight?.let {context.resources.getDimension(it).toInt() }
    private val horizontalMarginInPxLeft: Int? =
        horizontalMarginInDpLeft?.let {  context.resources.getDimension(it).toInt() }
    private val verticalMarginInPxTop: Int? =
        verticalMarginInDpTop?.let{ context.resources.getDimension(it).toInt() }
    private val verticalMarginInPxBottom: Int? =
        verticalMarginInDpBottom?.let{ context.resources.getDimension(it).toInt() }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // A side left null keeps whatever outRect already holds, and first and last items get the
        // same offsets as the rest.
        horizontalMarginInPxRight?.let {
            outRect.right = it
        }
        horizontalMarginInPxLeft?.let {
            outRect.left = it
        }
        verticalMarginInPxBottom?.let {
            outRect.bottom = it
        }
        verticalMarginInPxTop?.let {
            outRect.top = it
        }
    }
}
