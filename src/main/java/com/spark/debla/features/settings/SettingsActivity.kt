/*
 * Hosts the settings screen inside the drawer base activity with drawer and toolbar shown, and
 * fills the drawer menu from the extra pages stored in app preferences.
 */
package com.spark.debla.features.settings

import android.os.Bundle
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R

class SettingsActivity : BaseDrawerActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        populateMenu(AppPreferences.extraPages)
    }

    override fun isDrawerEnabled() = true

    override fun isToolbarVisible() = true
}
