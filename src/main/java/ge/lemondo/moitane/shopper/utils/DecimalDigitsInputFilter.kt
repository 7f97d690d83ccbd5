package ge.lemondo.moitane.shopper.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a price through with at most two digits after the point; any other edit is dropped.
 */
class DecimalDigitsInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        return if (result.matches(Regex("[0-9]*(\\.[0-9]{0,2})?"))) null else ""
    }
}
