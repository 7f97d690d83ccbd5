/*
 * Walks the sign-in screen through its steps against the backend. There is a start step, then a
 * number step where Done sends the phone number, then a code step where the sign-in button sends
 * the SMS code. One EditText serves both input steps, and its hint tells which step is showing.
 * Tests cover a good and a wrong code, an unknown number, back stepping backwards, resending the
 * code, a server answer that arrives after the activity was recreated, and the environment switch
 * behind a long press.
 */
package ge.lemondo.moitane.shopper.presentation

import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RadioButton
import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.R
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class SignInTest : AppTest() {

    private lateinit var activity: SignInActivity
    /**
     * Read through a getter so the view is looked up in whichever activity the field holds now.
     */
    private val input get() = activity.findViewById<EditText>(R.id.signin_input)

    /** Opens sign-in and walks to the code step as a user does: tap, type the number, Done. */
    private fun toCodeStep() {
        activity = launch(SignInActivity::class.java).get()
        // From the start step this button reveals the number input; on the code step the same
        // button submits the code.
        activity.findViewById<View>(R.id.signing_btn).performClick()
        input.setText("555123456")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // A hint of Code marks the code step. Waiting on it covers the client token fetch and the
        // Account/user call that Done sets off.
        waitUntil("the code is sent") { input.hint == "Code" }
    }

    private fun sendCode(code: String) {
        input.setText(code)
        activity.findViewById<View>(R.id.signing_btn).performClick()
    }

    @Test
    fun theSmsCodeSignsInAndOpensHome() {
        toCodeStep()
        // The code is read back from the backend because it is random and no SMS is actually sent.
        sendCode(backend.smsCode(PHONE)!!)
        waitUntil("home opens") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Nino Beridze", LocalDataProvider.getUser(context)!!.name)
        // The token is stored with its Bearer prefix, and user- marks one issued by Account/login
        // rather than the client token.
        assertTrue(LocalDataProvider.getToken(context).startsWith("Bearer user-"))
    }

    @Test
    fun aWrongCodeShowsTheServersMessage() {
        toCodeStep()
        // Five digits can never match, because the backend's codes are always four digits. It
        // answers with status 400 and the message the toast must show.
        sendCode("12345")
        waitUntil("the message shows") { ShadowToast.getTextOfLatestToast() == "The code is wrong" }
        assertNull(shadowOf(activity).peekNextStartedActivity())
        assertNull(LocalDataProvider.getUser(context))
    }

    @Test
    fun anUnknownNumberStaysOnTheNumberStep() {
        activity = launch(SignInActivity::class.java).get()
        activity.findViewById<View>(R.id.signing_btn).performClick()
        input.setText("555000000")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The request is recorded as soon as the server starts serving it. The idle then lets the
        // app handle the 404 answer before the screen is checked.
        waitUntil("the server answers") { backend.requests.contains("POST /Account/user") }
        idle()
        // The hint still asks for the phone number and the resend link stays hidden, so a refused
        // number never reaches the code step.
        assertEquals("your phone number", input.hint)
        assertFalse(activity.findViewById<View>(R.id.resend_code_layout).visible())
    }

    @Test
    fun backWalksTheStepsBack() {
        toCodeStep()
        // Each back press undoes one step: code to number, then number to start. Only from the
        // start step does back finish the activity.
        activity.onBackPressed()
        assertEquals("your phone number", input.hint)
        assertTrue(input.visible())
        assertFalse(activity.findViewById<View>(R.id.resend_code_layout).visible())
        activity.onBackPressed()
        assertFalse(input.visible())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun resendCodeSendsTheCodeAgain() {
        toCodeStep()
        assertTrue(activity.findViewById<View>(R.id.resend_code_layout).visible())
        // Text is typed first so that an emptied field proves the resend reset the input.
        input.setText("1")
        activity.findViewById<View>(R.id.resend_code).performClick()
        waitUntil("the code is sent again") { input.text.isEmpty() }
        // A resend replaces the stored code, so the code read now is the new one.
        sendCode(backend.smsCode(PHONE)!!)
        waitUntil("home opens") { shadowOf(activity).peekNextStartedActivity() != null }
    }

    @Test
    fun aTokenArrivingAfterTheScreenWasRecreatedIsDropped() {
        val controller = launch(SignInActivity::class.java)
        activity = controller.get()
        activity.findViewById<View>(R.id.signing_btn).performClick()
        input.setText("555123456")
        // The backend serves nothing while its lock is held, so the answer comes after recreate.
        synchronized(backend) {
            input.onEditorAction(EditorInfo.IME_ACTION_DONE)
            // Recreating while the server is blocked means the answer to Done reaches an activity
            // that has already been replaced.
            controller.recreate()
        }
        waitUntil("the token arrives") { LocalDataProvider.getToken(context).contains("client-") }
        idle()
        // The client token is still saved, but the old screen must not go on to ask for a code
        // with it, so no Account/user request appears.
        assertFalse(backend.requests.contains("POST /Account/user"))
    }

    @Test
    fun longPressSwitchesTheEnvironment() {
        activity = launch(SignInActivity::class.java).get()
        activity.findViewById<View>(R.id.signin_image).performLongClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Live is checked before any environment has been chosen.
        assertTrue(dialog.findViewById<RadioButton>(R.id.live_radio_button).isChecked)
        dialog.findViewById<RadioButton>(R.id.test_radio_button).performClick()
        // The chosen base URL is stored in the env_url preferences under the key url.
        val settings = context.getSharedPreferences("env_url", Context.MODE_PRIVATE)
        assertEquals("https://test.shopper-backend.example/v1/", settings.getString("url", null))
        // With token_url removed, tokenUrl() must still give the test host's root, which is the
        // env URL without its v1 segment.
        settings.edit().remove("token_url").commit()
        assertEquals("https://test.shopper-backend.example/v1/", activity.envUrl())
        assertEquals("https://test.shopper-backend.example/", activity.tokenUrl())
    }
}
