/*
 * Shows a full-screen splash and, after a delay, opens the next screen and finishes itself. The
 * delay is a Runnable posted on a Handler in onResume and removed in onPause. Leaving the screen
 * cancels navigation, and coming back starts the full wait again. The screen's locale comes from
 * LocaleHelper through attachBaseContext.
 */
package com.spark.debla.features.splash

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.storage.AppPreferences
import com.spark.debla.features.ads.AdsActivity
import com.spark.debla.features.language.LanguageActivity
import com.spark.debla.utilities.LocaleHelper
import org.jetbrains.anko.intentFor

class SplashActivity : AppCompatActivity() {

    private val handler = Handler()
    private val navigation = Runnable { navigateNext() }

    private fun navigateNext() {
        // While the intro flag is set, the language is forced to Arabic before the language screen
        // opens; otherwise the ads screen opens.
        if (AppPreferences.isShowIntro) {
            LocaleHelper.setLanguage("ar")
            startActivity(intentFor<LanguageActivity>())
        } else {
            startActivity(intentFor<AdsActivity>())
        }

        finish()
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrapContext(newBase))
    }

    override fun onResume() {
        super.onResume()

        this
            .window
            .decorView
            .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        // Navigates after 3000 ms. Each onResume posts again; onPause takes the post back.
        handler.postDelayed(navigation, 3000L)
    }

    override fun onPause() {
        handler.removeCallbacks(navigation)
        super.onPause()
    }
}
