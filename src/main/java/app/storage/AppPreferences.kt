/*
 * Keeps app settings and the user, country, page and cart objects in the default
 * SharedPreferences, storing each object as a Gson JSON string. Every getter parses a fresh copy,
 * so changing a returned object has no effect until it is assigned back through the setter. Every
 * write uses apply(), which updates memory at once and saves to disk later.
 */
package app.storage

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.local.Cart
import com.spark.debla.data.network.models.local.UserData
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.data.network.models.response.dynamicPages.Page

object AppPreferences {


    private val prefs = PreferenceManager.getDefaultSharedPreferences(AppUtils.getContext())


    /**
     * A type token is needed because List<Page> loses its element type at runtime, and without it
     * Gson would build plain maps.
     */
    private val listType = TypeToken.getParameterized(MutableList::class.java, Page::class.java).type


    var isShowIntro: Boolean
        get() {
            return prefs.getBoolean("ShowIntro", true)
        }
        set(value) {

            prefs.edit().putBoolean("ShowIntro", value).apply()
        }


    var extraPages: List<Page>
        get() {
            // Gson returns null for the empty string, which is the default when nothing is stored,
            // hence the empty-list fallback.
            return Gson().fromJson<List<Page>>(prefs.getString("ExtraMi", ""), listType)
                    ?: listOf()
        }
        set(value) {
            prefs.edit().putString("ExtraMi", Gson().toJson(value)).apply()

        }

    var country: Country?
        get() {
            return Gson().fromJson(prefs.getString("Country", ""), Country::class.java)

        }
        set(value) {
            prefs.edit().putString("Country", Gson().toJson(value)).apply()

        }

    var userData: UserData
        get() {
            return Gson().fromJson(prefs.getString("UserData", ""), UserData::class.java)
                    ?: UserData()
        }
        set(value) {
            prefs.edit().putString("UserData", Gson().toJson(value)).apply()
        }

    fun removeKeys(vararg keys: String) {

        for (key in keys) {
            // Each key gets its own editor and apply(). With no keys, nothing happens.
            prefs.edit().remove(key).apply()
        }
    }


    private const val CART_KEY = "Cart"

    var cart: Cart
        get() {
            return Gson().fromJson(prefs.getString(CART_KEY, ""), Cart::class.java) ?: Cart()
        }
        set(value) {
            prefs.edit().putString(CART_KEY, Gson().toJson(value)).apply()
        }


    fun clearCart() {
        removeKeys(CART_KEY)

    }

    /**
     * SharedPreferences keeps only a weak reference to the listener, so the caller must hold it to
     * keep receiving changes.
     */
    fun registerListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.registerOnSharedPreferenceChangeListener(listener)
    }

    fun unregisterListener(listener: SharedPreferences.OnSharedPreferenceChangeListener) {
        prefs.unregisterOnSharedPreferenceChangeListener(listener)
    }
}
