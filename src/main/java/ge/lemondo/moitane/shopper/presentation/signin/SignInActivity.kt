/*
 * Runs a sign-in by phone number and SMS code on one screen, moving through three steps kept in
 * step. One button advances the flow. The first press reveals the input, the second prefixes the
 * typed number with 995 and asks the presenter for a service token, and the third logs in with the
 * typed code. Presenter callbacks chain the rest: onGetToken stores the token and requests the
 * SMS, onCodeSend moves to the code step, onGetLoginToken stores the login token and fetches the
 * profile, and onGetUserProfile saves it and opens HomeActivity. Back steps down one level, and a
 * long press on the main image switches the stored API environment.
 */
package ge.lemondo.moitane.shopper.presentation.signin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.LoginRequest
import ge.lemondo.moitane.shopper.network.models.UserRequest
import ge.lemondo.moitane.shopper.network.models.UserResponse
import ge.lemondo.moitane.shopper.presentation.base.BaseActivity
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity

class SignInActivity : BaseActivity(), ISignInView {

    private var presenter: SignInPresenter? = null
    /**
     * Starts as the country prefix and gets the typed number appended at step 1. The same value is
     * sent both for the SMS request and for login.
     */
    private var username: String = "995"
    private var mainImage: ImageView? = null
    private var moitaneImg: ImageView? = null
    private var shopperLabel: TextView? = null
    private var signInBtn: TextView? = null
    private var input: EditText? = null
    // 0 - start screen, 1 - phone number input, 2 - code input
    private var step: Int = 0
    private var resendCodeLayout: LinearLayout? = null
    private var resendCodeLabel:TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_signin)

        iniView()
        iniAnimations()
        setListeners()
    }

    override fun iniView() {
        // The presenter is created here, before setListeners wires the button that calls it.
        presenter = SignInPresenter(this)

        mainImage = findViewById(R.id.signin_image)
        moitaneImg = findViewById(R.id.signin_moitane)
        shopperLabel = findViewById(R.id.signin_shopper)
        resendCodeLayout = findViewById(R.id.resend_code_layout)
        resendCodeLabel = findViewById(R.id.resend_code)
        signInBtn = findViewById(R.id.signing_btn)
        input = findViewById(R.id.signin_input)
    }

    override fun setListeners() {
        signInBtn!!.setOnClickListener {
            when (step) {
                0 -> {
                    // The resend link stays hidden until a code has actually been sent.
                    resendCodeLayout!!.visibility = View.INVISIBLE
                    input!!.visibility = View.VISIBLE
                    input!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.sign_in_input_anim))
                    step++
                }
                1 -> {
                    // For example, typing 555000000 gives 995555000000. Step stays at 1 here; it
                    // only becomes 2 when onCodeSend runs after the token and SMS requests
                    // succeed.
                    username = "995${input!!.text}"
                    presenter?.getAuthToken()
                }
                2 -> {
                    // The request carries the service token that onGetToken saved before the SMS
                    // was requested.
                    presenter!!.login(LoginRequest(username, input!!.text.toString()), LocalDataProvider.getToken(this))
                }
            }
        }

        // Long press on the main image opens the environment switcher
        mainImage!!.setOnLongClickListener {
            val dialog = AlertDialog.Builder(this).setView(
                LayoutInflater.from(this).inflate(
                    R.layout.env_switcher_dialog,
                    null
                )
            ).create()

            dialog.show()

            // The dialog's inflated views can only be found after show(), so these lookups follow
            // it.
            val radioButtonContainer = dialog.findViewById<RadioGroup>(R.id.radio_button_container)
            val liveRadioButton = dialog.findViewById<RadioButton>(R.id.live_radio_button)
            val testRadioButton = dialog.findViewById<RadioButton>(R.id.test_radio_button)

            if (radioButtonContainer != null && liveRadioButton != null && testRadioButton != null) {

                // The test URL checks the test button, and any other URL checks live.
                if(envUrl() == "https://test.shopper-backend.example/v1/"){
                    testRadioButton.isChecked = true
                    liveRadioButton.isChecked = false
                }else{
                    testRadioButton.isChecked = false
                    liveRadioButton.isChecked = true
                }

                // Choosing a button stores its URL under "url" in the "env_url" preferences. The
                // dialog then closes, and recreate() rebuilds the screen, which sets step back to
                // 0.
                radioButtonContainer.setOnCheckedChangeListener { _, checkedId ->
                    val url = if(checkedId == liveRadioButton.id) "https://live.shopper-backend.example/v1/" else "https://test.shopper-backend.example/v1/"

                    val sharedPref = getSharedPreferences("env_url", Context.MODE_PRIVATE)
                    with (sharedPref.edit()) {
                        putString("url", url)
                        apply()
                    }
                    dialog.dismiss()
                    recreate()
                }
            }

            // Returning false reports the long press as not consumed.
            return@setOnLongClickListener false
        }

        resendCodeLabel!!.setOnClickListener {
            // The code is resent for the number entered at step 1, using the stored service token.
            presenter!!.sendCode(UserRequest(username), LocalDataProvider.getToken(this))
        }

        input!!.setOnEditorActionListener { _ ,actionId,_ ->
            when (actionId) {
                EditorInfo.IME_ACTION_DONE -> {
                    // Done on the keyboard acts exactly like pressing the button for the current
                    // step.
                    signInBtn!!.performClick()
                    return@setOnEditorActionListener true
                }
            }

            return@setOnEditorActionListener false
        }
    }

    override fun onBackPressed() {
        // Back only leaves the screen at step 0. At the other steps it undoes one step.
        when(step){
            0 -> super.onBackPressed()
            1 -> {
                // Hiding the input returns to the start screen, where the next press reveals it
                // again.
                step = 0
                input!!.setText("")
                resendCodeLayout!!.visibility = View.INVISIBLE
                input!!.visibility = View.INVISIBLE
            }
            2 -> {
                step = 1
                input!!.setText("")
                resendCodeLayout!!.visibility = View.INVISIBLE
                // The input stays visible, and its hint switches back to number entry.
                input!!.hint = "your phone number"
            }
        }
    }

    /**
     * Plays the entry animations. The same slideUp animation drives both the logo and the label.
     */
    private fun iniAnimations(){
        val slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_from_top_with_alpha)
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        val slideUpWithDelay = AnimationUtils.loadAnimation(this, R.anim.slide_from_bottom)

        moitaneImg!!.startAnimation(slideUp)
        mainImage!!.startAnimation(fadeIn)
        shopperLabel!!.startAnimation(slideUp)

        signInBtn!!.startAnimation(slideUpWithDelay)
    }

    override fun onCodeSend() {
        // Moves to step 2, clears the field for the SMS code and offers to resend it.
        step = 2
        input!!.setText("")
        input!!.hint = "Code"
        resendCodeLayout!!.visibility = View.VISIBLE
    }

    override fun onGetToken(token: String?) {
        // The presenter only calls this with a non-null access_token, so the !! holds on that
        // path.
        LocalDataProvider.saveToken(this, token!!)
        // The presenter is gone when the answer reaches an activity that was destroyed meanwhile.
        presenter?.sendCode(UserRequest(username), LocalDataProvider.getToken(this))
    }

    override fun onGetLoginToken(token: String?) {
        LocalDataProvider.saveToken(this, token!!)
        // The login token is saved through the same saveToken call as the service token, then read
        // back for the profile request.
        presenter?.getUser(LocalDataProvider.getToken(this))
    }

    override fun onGetUserProfile(userResponse: UserResponse?) {
        LocalDataProvider.saveUser(this, userResponse)

        // Opening HomeActivity is the final step of the sign-in chain.
        startActivity(Intent(this, HomeActivity::class.java))
    }

    override fun onError(errorText: String?) {
        Toast.makeText(this,errorText,Toast.LENGTH_LONG).show()
    }

    override fun onDestroy() {
        // The presenter is cleared before super, so callbacks that arrive later skip the follow-up
        // requests made through presenter?.
        presenter = null
        super.onDestroy()
    }

    override fun tokenUrl(): String {
        // A "token_url" setting names the token host. Without one it follows the API environment:
        // the test API URL maps to the test host, and anything else maps to live.
        return getSharedPreferences("env_url", Context.MODE_PRIVATE).getString("token_url", null)
            ?: if(envUrl() == "https://test.shopper-backend.example/v1/") {
            "https://test.shopper-backend.example/"
        }else {
            "https://live.shopper-backend.example/"
        }
    }

    /**
     * Base URL for every API call except the service token, taken from BaseActivity's getUrl.
     */
    override fun envUrl(): String {
        return getUrl()
    }

    override fun onPointerCaptureChanged(hasCapture: Boolean) {}
}
