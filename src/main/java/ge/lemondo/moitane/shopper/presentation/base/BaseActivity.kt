/*
 * Base activity with empty setup hooks and a lookup of the environment URL.
 */
package ge.lemondo.moitane.shopper.presentation.base

import android.content.Context
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {
    protected open fun iniView() {}

    protected open fun setListeners() {}

    protected open fun getEnvUrl() :String? {return getUrl()}

    protected fun getUrl() : String{
        val sharedPreferences = getSharedPreferences("env_url", Context.MODE_PRIVATE)
        // Reads the url key from the private env_url preferences and falls back to a built-in
        // default when none is stored.
        return sharedPreferences.getString("url", "https://api.store.example/v1/")
    }
}
