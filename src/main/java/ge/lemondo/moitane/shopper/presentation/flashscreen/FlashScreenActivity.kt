/*
 * Splash screen that fades in two icons and then routes to the home or sign-in screen. When a user
 * is stored, it first refreshes that user through the presenter. The presenter's callback,
 * onGetUser, saves any returned user and schedules the move. When no user is stored, the activity
 * schedules sign-in directly. Both paths wait 1 × 1000 = 1000 ms on the shared handler, which
 * onDestroy clears.
 */
package ge.lemondo.moitane.shopper.presentation.flashscreen

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.animation.AnimationUtils
import android.widget.ImageView
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.UserResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseActivity
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.signin.SignInActivity

class FlashScreenActivity : BaseActivity(),
    IFlashScreenView {
    private var presenter : FlashScreenPresenter? = null
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flashscreen)
        val icon = findViewById<ImageView>(R.id.flashscreen_icon)
        val moitaneIcon = findViewById<ImageView>(R.id.flashscreen_moitane_icon)

        presenter = FlashScreenPresenter(this)

        val animation = AnimationUtils.loadAnimation(this, R.anim.fade_in)

        icon.startAnimation(animation)
        moitaneIcon.startAnimation(animation)

        if(LocalDataProvider.getUser(this@FlashScreenActivity) != null){
            // The screen stays until the presenter calls onGetUser, which happens on both success
            // and failure.
            presenter!!.getUser(LocalDataProvider.getToken(this@FlashScreenActivity))
        }else{
            val secondsDelayed = 1
            // The handler is bound to the main looper, where the activity is built, so the
            // navigation runs on the main thread.
            handler.postDelayed({
                startActivity(Intent(this, SignInActivity::class.java))
                finish()
            }, (secondsDelayed * 1000).toLong())
        }
    }

    override fun onGetUser(userResponse: UserResponse?) {
        if(userResponse != null){
            // A null response, from a failure or an empty body, leaves the stored user unchanged.
            LocalDataProvider.saveUser(this@FlashScreenActivity, userResponse)
        }
        val secondsDelayed = 1
        handler.postDelayed({
            // The check reads local storage after the save, so a failed refresh still opens home
            // when an older user was stored.
            startActivity(Intent(
                this,
                if(LocalDataProvider.getUser(this@FlashScreenActivity) != null) HomeActivity::class.java else SignInActivity::class.java
            ))
            finish()
        }, (secondsDelayed * 1000).toLong())
    }

    override fun onDestroy() {
        // A screen left before the delay ends opens nothing.
        handler.removeCallbacksAndMessages(null)
        presenter = null
        super.onDestroy()
    }

    override fun envUrl(): String {
        return getUrl()
    }

    /**
     * Pointer capture changes are ignored.
     */
    override fun onPointerCaptureChanged(hasCapture: Boolean) {}

}
