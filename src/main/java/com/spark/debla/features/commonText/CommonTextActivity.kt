/*
 * Shows an HTML body from the launching intent in a WebView, with the drawer menu filled from the
 * stored extra pages.
 */
package com.spark.debla.features.commonText

import android.os.Bundle
import android.webkit.WebView
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R

class CommonTextActivity : BaseDrawerActivity() {

    private lateinit var body: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_text)

        populateMenu(AppPreferences.extraPages)

        // Both extras are required, only the body is shown
        intent.getStringExtra("Header")!!
        body = intent.getStringExtra("Body")!!

        val wvContent: WebView = findViewById(R.id.wvContent)
        // The body is rendered as HTML in UTF-8, with empty strings given as the base and history
        // URLs.
        wvContent.loadDataWithBaseURL("", body, "text/html", "UTF-8", "")

    }

    override fun isDrawerEnabled() = true

    override fun isToolbarVisible() = true

}
