/*
 * Shows the preference screen from the preferences XML and, as soon as it is created, fills the
 * country list from the countries endpoint. While the fragment is started, it listens to shared
 * preference changes. A language change sets the app locale, reloads the dynamic pages into the
 * host's drawer menu, and then restarts Home and Settings as a new task. A country change stores
 * the matching country object in app preferences. The country handler reads the countries list,
 * which only a successful fetch sets. Every load casts the host activity to SettingsActivity.
 */
package com.spark.debla.features.settings

import android.app.Activity
import android.content.SharedPreferences
import android.os.Bundle
import android.widget.Toast
import androidx.core.app.TaskStackBuilder
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import app.network.api.RequestHelper
import app.storage.AppPreferences
import com.spark.debla.R
import com.spark.debla.data.network.models.response.countries.Country
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.utilities.LocaleHelper
import org.jetbrains.anko.intentFor

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Stays null if the preferences XML has no ListPreference with the key CountryId, which is why
     * every use goes through a safe call.
     */
    private var countryPreference: ListPreference? = null
    /**
     * Its order fixes the indexes of the country preference's entries, which the change handler
     * maps back to Country objects by id.
     */
    private lateinit var countries: List<Country>

    /**
     * Whether the call returns data, returns nothing or fails, the task is restarted; only a
     * non-null response first refreshes the drawer menu with its pages.
     */
    private fun loadDynamicPages(activity: SettingsActivity) {
        RequestHelper.ApiCallHelper.fetchDynamicPages(
            { rsm ->
                if (rsm != null) {
                    activity.populateMenu(rsm.data.pages)
                    restartTask(activity)
                } else {
                    restartTask(activity)
                }
            },
            {
                restartTask(activity)
            }
        )
    }

    private fun loadCountries(activity: SettingsActivity) {
        activity.showLoading()
        RequestHelper.ApiCallHelper.fetchCountries(
            { rsm ->
                activity.dismissLoading()
                if (rsm != null) {
                    countries = rsm.data.countries

                    // Stays 0, the first country, when no stored country matches; if the stored id
                    // equals the id of the third country, the index becomes 2.
                    var selectedIndex = 0
                    val entries = arrayOfNulls<String>(countries.size)
                    val entryValues = arrayOfNulls<String>(countries.size)

                    for (i in 0 until countries.size) {
                        entries[i] = countries[i].name
                        // Values are ids as strings, so the stored preference is a string that the
                        // CountryId branch parses back with toInt.
                        entryValues[i] = countries[i].id.toString()

                        val country = AppPreferences.country
                        if (country != null && country.id == countries[i].id) {
                            selectedIndex = i
                        }
                    }

                    countryPreference?.entries = entries
                    countryPreference?.entryValues = entryValues
                    // Selecting an index persists that entry's value, so the stored CountryId
                    // follows the fetched list.
                    countryPreference?.setValueIndex(selectedIndex)

                } else {
                    // A null response disables the picker and shows a message, while a failed call
                    // only disables it.
                    countryPreference?.isEnabled = false
                    Toast
                        .makeText(activity, R.string.settings_no_country, Toast.LENGTH_LONG)
                        .show()
                }
            },
            {
                activity.dismissLoading()
                countryPreference?.isEnabled = false
            }
        )
    }

    // Restarts Home and Settings as a fresh task, through the given activity, since the answer may
    // come after this fragment has left it.
    private fun restartTask(activity: Activity?) {
        if (activity != null) {
            TaskStackBuilder.create(activity)
                .addNextIntent(activity.intentFor<HomeActivity>())
                .addNextIntent(activity.intentFor<SettingsActivity>())
                .startActivities()
        }
    }

    override fun onStart() {
        super.onStart()
        // Registered in onStart and removed in onStop, so changes are handled only while the
        // fragment is started.
        preferenceManager.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.preferences)

        countryPreference = findPreference<ListPreference>("CountryId")

        // Loading starts as soon as the preferences exist, and the cast requires the host to be
        // SettingsActivity.
        loadCountries(activity as SettingsActivity)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        when (key) {
            "AppliedLanguage" -> {
                // The !! throws when the preferences object or the stored value is null; the
                // current language is used only when the key is absent.
                LocaleHelper
                    .setLanguage(sharedPreferences?.getString(key, LocaleHelper.currentLanguage())!!)

                loadDynamicPages(activity as SettingsActivity)
            }

            "CountryId" -> {
                // Every country is compared with the stored id, parsed as an Int. The last match
                // wins, and no match leaves the stored country unchanged. For example, a stored
                // "3" selects the country whose id is 3.
                for (i in 0 until countries.size) {
                    val id = sharedPreferences?.getString(key, null)?.toInt()

                    if (id == countries[i].id) {
                        AppPreferences.country = countries[i]
                    }
                }
            }
        }
    }

    override fun onStop() {
        preferenceManager.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
        super.onStop()
    }
}
