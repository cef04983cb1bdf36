/*
 * Keeps the chosen app language in default SharedPreferences under "AppliedLanguage" and builds
 * Contexts configured for that locale. wrapContext must run first because it sets the lateinit
 * appContext. Any other call before that throws. Restoring reads the saved language, falling back
 * to the current default, and then re-saves it through setLanguage. Each new locale also becomes
 * the JVM default.
 */
package com.spark.debla.utilities

import android.annotation.SuppressLint
import android.content.Context
import androidx.preference.PreferenceManager
import java.util.Locale

class LocaleHelper {

    companion object {

        /**
         * Holds the most recent Context passed to wrapContext, and all preference reads and writes
         * go through it.
         */
        @SuppressLint("StaticFieldLeak")
        private lateinit var appContext: Context;

        fun wrapContext(context: Context): Context {
            Companion.appContext = context
            // The current default language is used only when no language has been saved yet.
            return restoreContext(Locale.getDefault().language)
        }

        fun setLanguage(language: String): Context {
            saveLanguage(language)
            return createLocaleContext(language)
        }

        private fun getSavedLanguage(language: String): String? =
            Companion.appContext.let {
                PreferenceManager.getDefaultSharedPreferences(it)
                    .getString("AppliedLanguage", language)
            }

        private fun restoreContext(language: String): Context =
            getSavedLanguage(language)?.let { setLanguage(it) }!!

        private fun saveLanguage(language: String) =
            Companion.appContext.let {
                PreferenceManager.getDefaultSharedPreferences(it)
                    .edit()
                    .putString("AppliedLanguage", language)
                    .apply()
            }


        /**
         * "ar" becomes ar_EG and any other code gets country US, for example "fr" becomes fr_US.
         */
        private fun createLocaleContext(language: String): Context =
            Locale(language, if (language == "ar") "EG" else "US").apply {
                // Changing the JVM default also changes what currentLanguage falls back to when
                // nothing is saved.
                Locale.setDefault(this)
            }.let { locale ->
                appContext.resources.configuration.apply {
                    setLocale(locale)
                }.let {
                    appContext.createConfigurationContext(it)
                }
            }

        fun currentLanguage() = getSavedLanguage(Locale.getDefault().language)
    }


}
