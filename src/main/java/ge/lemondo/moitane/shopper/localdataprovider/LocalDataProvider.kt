/*
 * Keeps the login token, the signed-in user and per-order start times in one private
 * SharedPreferences file named by LOCAL_NAME. Every write ends with commit(), which writes
 * synchronously before returning. Order times are keyed by the order id's decimal string, so they
 * share one key space with "token" and "user". The user travels as Gson JSON: it is serialized on
 * save and parsed back on read.
 */
package ge.lemondo.moitane.shopper.localdataprovider

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson

import ge.lemondo.moitane.shopper.network.models.UserResponse

object LocalDataProvider {
    private const val LOCAL_NAME:String = "data"

    @JvmStatic
    fun saveToken(context: Context, token:String) {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // The "Bearer " prefix is stored with the token, so getToken's result can be passed
        // directly as an Authorization header value.
        editor.putString("token", "Bearer $token")
        editor.commit()
    }

   fun saveOrderStartDate(context: Context, orderId:Int, date:Long) {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        // An order id of 42 is stored under the key "42"; saving again for the same id overwrites
        // the earlier date.
        editor.putLong(orderId.toString(), date)
        editor.commit()
    }

    fun removeOrderStartDate(context: Context, orderId:Int) {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.remove(orderId.toString())
        editor.commit()
    }

    @JvmStatic
    fun getOrderDateLong(context: Context, orderId:Int): Long {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        // Returns -99 when no start date is stored for this order, for example after
        // removeOrderStartDate.
        return sharedPreferences.getLong(orderId.toString(), -99)
    }

    @JvmStatic
    fun orderAcceptedWithThisPhone(context: Context, orderId:Int): Boolean {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        // True only while a start date is stored for the order, so saveOrderStartDate sets this
        // and removeOrderStartDate clears it.
        return sharedPreferences.contains(orderId.toString())
    }




    @JvmStatic
    fun getToken(context: Context): String {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        // With no saved token, this returns the bare prefix with no credential after it.
        return sharedPreferences.getString("token", "Bearer ")
    }

    @JvmStatic
    fun saveUser(context: Context, userResponse: UserResponse?) {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        val gson = Gson()
        // Gson writes a null user as the JSON literal null.
        editor.putString("user", gson.toJson(userResponse))
        editor.commit()
    }

    @JvmStatic
    fun getUser(context: Context): UserResponse? {
        val sharedPreferences = context.getSharedPreferences(LOCAL_NAME, Context.MODE_PRIVATE)
        val gson = Gson()
        // Gson returns null for a null input string, so this yields null when no user was ever
        // saved.
        return gson.fromJson(sharedPreferences.getString("user", null), UserResponse::class.java)
    }
}
