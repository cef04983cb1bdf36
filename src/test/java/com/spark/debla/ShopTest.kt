/*
 * Base for the app's Robolectric tests: one shared server, started on first use, sets the API
 * base-URL system property before any test builds an activity. Helpers pump the main looper until
 * a condition holds, collect the visible texts of a view tree and start whatever activity another
 * one asked for. The @Before of this class runs before any subclass's @Before, so every test
 * starts with no server fault, Firebase set up and AppPreferences reading the new application's
 * preferences.
 */
package com.spark.debla

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.TextView
import androidx.preference.PreferenceManager
import app.storage.AppPreferences
import com.google.firebase.FirebaseApp
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopstub.ShopServer

/**
 * Runs the app under Robolectric against the stand-in shop server, doing the host's part: the server, the base-URL
 * setting, and Firebase's init provider, which Robolectric does not create.
 */
@RunWith(RobolectricTestRunner::class)
abstract class ShopTest {

    companion object {
        /**
         * lazy starts the server once for the whole JVM, so every test shares it and its request
         * log.
         */
        val server: ShopServer by lazy {
            ShopServer.start().also { System.setProperty("debla.api.url", it.baseUrl) }
        }

        /** Runs the main looper until [done] holds; network answers arrive from other threads. */
        fun waitFor(timeoutMs: Long = 10_000, done: () -> Boolean) {
            val end = System.currentTimeMillis() + timeoutMs
            while (true) {
                // The check always runs at least once after an idle, even with a zero timeout; on
                // timeout an IllegalStateException says "timed out".
                shadowOf(Looper.getMainLooper()).idle()
                if (done()) return
                check(System.currentTimeMillis() < end) { "timed out" }
                // The 20 ms pause lets answers from network threads post to the main looper before
                // the next idle.
                Thread.sleep(20)
            }
        }

        /** Every text on screen, and the items of lists and spinners, in tree order. */
        fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
            // A hidden or gone view is skipped together with everything under it.
            if (view.visibility != View.VISIBLE) return out
            if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
            if (view is AdapterView<*> && view.adapter != null) {
                // The selected view is read first, and every item is also built fresh with no view
                // to reuse, so the selected item's text appears twice; the adapter view's own
                // children are not walked.
                view.selectedView?.let { texts(it, out) }
                for (i in 0 until view.adapter.count) texts(view.adapter.getView(i, null, view), out)
            } else if (view is ViewGroup) {
                for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
            }
            return out
        }

        fun texts(activity: Activity) = texts(activity.window.decorView)

        /** Starts the activity that [from] asked for, as the host would. */
        fun follow(from: Activity): Activity {
            val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing started from $from")
            // An intent without a component fails on !!, and a class that is not an Activity fails
            // in asSubclass.
            val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
            return Robolectric.buildActivity(cls, intent).setup().get()
        }
    }

    @Before
    fun startHost() {
        server.fault = null
        val app = RuntimeEnvironment.getApplication()
        // Initializing the default app a second time throws, hence the check.
        if (FirebaseApp.getApps(app).isEmpty()) FirebaseApp.initializeApp(app)
        // AppPreferences keeps the preferences of the first application of this JVM; each test gets a new one.
        val field = AppPreferences::class.java.getDeclaredField("prefs")
        // Unsafe writes the static field straight into memory, which works even for a static final
        // field that Field.set refuses.
        val unsafe = sun.misc.Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }
            .get(null) as sun.misc.Unsafe
        unsafe.putObject(unsafe.staticFieldBase(field), unsafe.staticFieldOffset(field),
            PreferenceManager.getDefaultSharedPreferences(app))
    }
}
