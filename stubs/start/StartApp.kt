/*
 * The app's start, not a test: runs the app in its host, Robolectric, from the manifest's launcher
 * activity, with the backend replacement (stubs/backend) on localhost and the "env_url" settings
 * pointed at it, follows the screens the app opens and prints the one it reaches.
 * Run it with the README's start command (mvn -q test -Dtest=StartApp).
 */
package start

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.MoitaneBackend
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        System.setProperty("java.vm.name", "Dalvik")
        val app = RuntimeEnvironment.getApplication()
        val backend = MoitaneBackend().start()
        println("Backend replacement serving on ${backend.url}")
        app.getSharedPreferences("env_url", Context.MODE_PRIVATE).edit()
            .putString("url", backend.url).putString("token_url", backend.url).commit()

        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            println("Opening ${type.simpleName}")
            activity = Robolectric.buildActivity(type, intent).setup().get()
            intent = null
            for (round in 1..100) {
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
                intent = shadowOf(activity).nextStartedActivity ?: continue
                break
            }
        }
        println("Screen reached: ${activity!!.javaClass.simpleName}")
        print(activity.window.decorView.findViewById(android.R.id.content), "  ")
        backend.shutdown()
    }

    private fun print(view: View, indent: String) {
        if (view.visibility != View.VISIBLE) return
        val id = if (view.id != View.NO_ID) view.resources.getResourceEntryName(view.id) else ""
        val text = (view as? TextView)?.let { " \"${it.text}\"" } ?: ""
        println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i), "$indent  ")
    }
}
