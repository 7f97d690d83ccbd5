/*
 * Subclasses the dm7 ZXing scanner view so the camera preview shows a viewfinder with its border
 * and laser line drawn transparent, leaving only the tinted mask visible. Both constructors pass
 * straight through to the library view.
 */
package ge.lemondo.moitane.shopper.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import me.dm7.barcodescanner.core.IViewFinder
import me.dm7.barcodescanner.core.ViewFinderView

class ZXingScannerView : me.dm7.barcodescanner.zxing.ZXingScannerView {


    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    override fun createViewFinderView(context: Context): IViewFinder {
        val viewFinderView = ViewFinderView(context)
        viewFinderView.setBorderColor(Color.TRANSPARENT)
        viewFinderView.setMaskColor(Color.parseColor("#771B1F34"))
        viewFinderView.setLaserColor(Color.TRANSPARENT)
        return viewFinderView
    }
}
