/*
 * Scans a QR code with the camera and returns its text to the calling activity as a result. The
 * layout's scanner view is looked up once in onCreate. In onResume it gets this activity as its
 * result handler and its camera is started, and onPause stops the camera again. A decoded result
 * goes to handleResult, which fades in the success icon. Only when that animation ends is the text
 * put in the "result" extra with RESULT_OK and the activity finished.
 */
package ge.lemondo.moitane.shopper.presentation.qrscan

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.Result
import ge.lemondo.moitane.shopper.R
import me.dm7.barcodescanner.zxing.ZXingScannerView

class QRScanActivity : AppCompatActivity(), IQRView, ZXingScannerView.ResultHandler {

    /**
     * This is the app's own scanner view type, found in iniUI. If the layout lacks the view, it
     * stays null and the camera is never started.
     */
    private var zXingScannerView: ge.lemondo.moitane.shopper.customviews.ZXingScannerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_scanner)

        iniUI()
        setListeners()
    }

    private fun setListeners() {
        findViewById<View>(R.id.qr_scanner_back_btn).setOnClickListener {
            onBackPressed()
        }
    }

    private fun iniUI() {
        zXingScannerView = findViewById(R.id.qr_zxing_scanner_view)
    }

    override fun onResume() {
        super.onResume()

        zXingScannerView?.let {
            // The handler is registered again on every resume, before the camera starts, so any
            // decoded frame has a receiver.
            it.setResultHandler(this)
            zXingScannerView!!.startCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // Frees the camera for other apps; onResume starts it again.
        zXingScannerView?.stopCamera()
    }

    override fun handleResult(result: Result) {
        // A result whose text is null is dropped without feedback.
        result.text?.let {
            // An exception while loading or starting the animation shows a toast instead of
            // returning a result.
            try {
                animateSuccessIcon(it)
            } catch (e: Exception) {
                e.printStackTrace()
                Toast.makeText(this, "INVALID QR", Toast.LENGTH_LONG).show()
            }
        }
    }

    // Shows the success icon and returns the scanned content once the animation ends
    private fun animateSuccessIcon(orderId: String) {
        val animation: Animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

        animation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                val returnIntent = Intent()
                // The caller reads the scanned text from the "result" extra.
                returnIntent.putExtra("result", orderId)
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

            override fun onAnimationStart(animation: Animation) {
                // The icon only becomes visible once the fade-in actually begins.
                findViewById<View>(R.id.qr_scanner_sucess_icon).visibility = View.VISIBLE
            }

        })

        findViewById<View>(R.id.qr_scanner_sucess_icon).startAnimation(animation)
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
