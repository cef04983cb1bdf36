/*
 * Runs the first-launch screen where the user picks an app language and a country before reaching
 * the home screen. onCreate highlights the current language, starts the country fetch, and wires
 * the continue button. RequestHelper reports back through handleCountries or handleError. Both
 * dismiss the loader, and on failure they show an error whose retry calls loadCountries again. On
 * success a placeholder entry is appended and selected, so continuing requires an explicit choice.
 * Tapping a language stores it and recreates the activity, which reruns onCreate and fetches the
 * countries again.
 */
package com.spark.debla.features.language

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import app.shared.core.ViewIds
import com.spark.debla.R
import com.spark.debla.data.network.models.response.countries.CountriesRsm
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.utilities.LocaleHelper
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_language.*

class LanguageActivity : BaseDrawerActivity() {

    override fun isToolbarVisible() = false

    override fun isDrawerEnabled() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_language)

        setupLanguageButtons()

        loadCountries()

        btnContinue.setOnClickListener {
            val country = sprCountries.selectedItem

            // selectedItem is untyped, so the cast relies on the adapter holding Country items. Id
            // 0 is the placeholder, so it is rejected with a toast.
            if (country != null && (country as Country).id != 0) {
                AppPreferences.isShowIntro = false

                AppPreferences.country = country

                startActivity(Intent(this, HomeActivity::class.java))
                // Finishing removes this screen from the back stack once a country is saved.
                finish()
            } else {
                Toast.makeText(this, R.string.lang_no_country, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadCountries() {
        showLoading()

        RequestHelper.fetchCountries(::handleCountries, ::handleError)
    }

    private fun handleCountries(rsm: CountriesRsm?) {
        dismissLoading()

        if (rsm != null) {
            // Hides an error layout that a previous failed attempt may have left visible.
            findCachedView(ViewIds.llError)?.hideView()
            // The list is copied into a mutable one so the placeholder can be appended.
            fillCountries(rsm.data.countries.toMutableList())
        } else showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) { loadCountries() }
    }

    private fun handleError(e: Throwable) {
        dismissLoading()
        showError(R.drawable.ic_connection, throwable = e) { loadCountries() }
    }

    private fun fillCountries(list: MutableList<Country>) {
        // Placeholder entry with id 0, selected by default
        list.add(Country(0, getString(R.string.lang_select_country), ""))

        sprCountries.adapter = CountryAdapter(this, list)
        // The placeholder is last. For example, 3 countries give a size of 4, so index 3 selects
        // the placeholder.
        sprCountries.setSelection(list.size - 1)
    }

    private fun setupLanguageButtons() {
        // A null language or any code not starting with "ar" highlights English.
        if (LocaleHelper.currentLanguage()?.startsWith("ar") == true) {
            tvArabic.setBackgroundResource(R.drawable.bg_lang_selected)
            tvEnglish.setBackgroundResource(R.drawable.bg_lang_normal)
        } else {
            tvArabic.setBackgroundResource(R.drawable.bg_lang_normal)
            tvEnglish.setBackgroundResource(R.drawable.bg_lang_selected)
        }

        tvArabic.setOnClickListener {
            LocaleHelper.setLanguage("ar")
            // Recreating reloads the resources in the new language.
            recreate()
        }

        tvEnglish.setOnClickListener {
            LocaleHelper.setLanguage("en")
            recreate()
        }
    }
}
