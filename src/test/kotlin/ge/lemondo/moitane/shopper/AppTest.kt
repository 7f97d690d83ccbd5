package ge.lemondo.moitane.shopper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import backend.MoitaneBackend
import com.google.gson.Gson
import ge.lemondo.moitane.shopper.localdataprovider.LocalDataProvider
import ge.lemondo.moitane.shopper.network.models.Order
import ge.lemondo.moitane.shopper.network.models.OrderResponse
import ge.lemondo.moitane.shopper.network.models.UserResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the app in Robolectric against the backend replacement of stubs/, which the "env_url"
 * settings point at. Retrofit sees Android (java.vm.name) and so calls back on the main looper,
 * which the tests idle until the result shows.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        const val PHONE = "995555123456"

        val backend: MoitaneBackend by lazy { MoitaneBackend().start() }
    }

    val context: Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun pointAppAtBackend() {
        System.setProperty("java.vm.name", "Dalvik")
        backend.reset()
        context.getSharedPreferences("env_url", Context.MODE_PRIVATE).edit()
            .putString("url", backend.url).putString("token_url", backend.url).commit()
    }

    /** Stores a signed-in shopper as sign-in does. */
    fun signIn(): String {
        val token = backend.signIn(PHONE)
        LocalDataProvider.saveToken(context, token)
        LocalDataProvider.saveUser(context, UserResponse().apply { name = backend.user(PHONE)!!.name; phoneNumber = PHONE })
        return token
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Runs the main looper, its clock 50 ms further each round, until the condition holds, failing
     * after five seconds.
     */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting until $what")
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent ?: Intent(context, type)).setup()

    /** The order as the active or history list has it from the server and hands it on. */
    fun order(id: Int): Order {
        val history = backend.isFinished(backend.order(id)!!)
        val request = Request.Builder().url(backend.url + "Shopper/Orders?ForHistory=$history&Limit=100&Page=1")
            .header("Authorization", LocalDataProvider.getToken(context)).build()
        val body = OkHttpClient().newCall(request).execute().body!!.string()
        return Gson().fromJson(body, OrderResponse::class.java).orders!!.first { it.id == id }
    }

    fun View.visible() = visibility == View.VISIBLE
}
