/*
 * Checks where the splash screen leads. With no stored user it opens sign-in after a delay; with
 * one it refreshes the profile from the backend and then opens home.
 */
package ge.lemondo.moitane.shopper.presentation

import ge.lemondo.moitane.shopper.AppTest
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.presentation.flashscreen.FlashScreenActivity
import ge.lemondo.moitane.shopper.presentation.home.HomeActivity
import ge.lemondo.moitane.shopper.presentation.signin.SignInActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

class StartTest : AppTest() {

    @Test
    fun withoutStoredUserOpensSignInAfterTheDelay() {
        val activity = launch(FlashScreenActivity::class.java).get()
        // Nothing starts at once. Idling the main looper for one second runs the delayed start, so
        // the delay is above zero and at most a second.
        assertNull(shadowOf(activity).nextStartedActivity)
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(SignInActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun withStoredUserRefreshesProfileAndOpensHome() {
        signIn()
        // The name is changed on the backend after sign-in, so finding the new name stored proves
        // the profile was fetched again before home opened.
        backend.user(PHONE)!!.name = "Nino B."
        val activity = launch(FlashScreenActivity::class.java).get()
        waitUntil("home opens") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals("Nino B.", LocalDataProvider.getUser(context)!!.name)
    }
}
