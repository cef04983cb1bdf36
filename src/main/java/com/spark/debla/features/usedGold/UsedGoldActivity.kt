/*
 * Calculates the value of used gold: it loads used gold prices, picks the entry for the stored
 * country, and lets the user type a weight with on-screen digit buttons. The value shown is weight
 * times the selected caliber's price, formatted to three decimals by formatArabicNumber. Two
 * prices are kept, taken from indexes 5 and 4 of the country's price list, and the caliber radio
 * group switches between them. A web view shows a prices page with touches blocked. Load failures
 * show an error view whose retry runs the whole load again.
 */
package com.spark.debla.features.usedGold

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import androidx.core.content.ContextCompat
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.home.Price
import com.spark.debla.utilities.LocaleHelper
import com.spark.debla.utilities.formatArabicNumber
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_used_gold.*

class UsedGoldActivity : BaseDrawerActivity() {

    // Read by every value calculation; setupViews sets it through updateCaliber before attaching
    // the digit listeners.
    private lateinit var caliber: Price

    // Appends the digit, then recomputes from the whole text. With text "1.5" and a price of
    // "250", the value is 1.5 × 250 = 375, shown through the "#.000" pattern.
    private fun appendDigit(digit: String) {
        etWeight.text?.append(digit)
        val weight = etWeight
            .text
            .toString()
            .toDouble()

        val price = caliber
            .price
            .toDouble()

        etValue.setText(formatArabicNumber(weight * price, "#.000"))
    }

    private fun loadUsedPrices() {
        showLoading()

        RequestHelper.ApiCallHelper.fetchUsedGold(
            { rsm ->
                dismissLoading()

                if (rsm != null) {
                    llError.hideView()

                    // Views are set up only for an entry whose countryId equals the stored
                    // country's id; with no stored country or no match, nothing is shown.
                    rsm.data?.prices?.forEach { price ->
                        val countryId = price.countryId
                        val country = AppPreferences.country
                        if (country != null && countryId == country.id) {
                            // The country's list needs at least six entries. Entry 5 becomes index
                            // 0, which updateCaliber uses for "24", and entry 4 becomes index 1,
                            // used for any other caliber.
                            val prices = listOf(price.prices[5], price.prices[4])
                            setupViews(prices)
                        }
                    }

                } else {
                    // A null response counts as no data, and the retry repeats the whole load,
                    // including the loading overlay.
                    showError(
                        R.drawable.ic_no_data,
                        getString(R.string.common_no_data)
                    ) {
                        loadUsedPrices()
                    }
                }
            },
            { t ->
                dismissLoading()

                showError(
                    R.drawable.ic_connection,
                    throwable = t
                ) {
                    loadUsedPrices()
                }
            }
        )
    }

    private fun updateCaliber(
        caliber: String,
        prices: List<Price>
    ) {
        // The checked button's text turns white and the other's meatBrown, and the matching price
        // becomes the current caliber.
        when (caliber) {
            "24" -> {
                this.caliber = prices[0]
                rb21.setTextColor(ContextCompat.getColor(this, R.color.meatBrown))
                rb24.setTextColor(ContextCompat.getColor(this, android.R.color.white))
            }

            else -> {
                this.caliber = prices[1]
                rb21.setTextColor(ContextCompat.getColor(this, android.R.color.white))
                rb24.setTextColor(ContextCompat.getColor(this, R.color.meatBrown))
            }
        }

        // A lone dot is no number yet: the value waits for the next digit.
        if (etWeight.text.toString().toDoubleOrNull() != null) {
            val weight = etWeight
                .text
                .toString()
                .toDouble()

            val price = this.caliber
                .price
                .toDouble()

            etValue.setText(formatArabicNumber(weight * price, "#.000"))
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupViews(prices: List<Price>) {

        // Starting on 24 sets the caliber before any digit can be pressed.
        updateCaliber("24", prices)

        rgCaliber.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb24 -> {
                    updateCaliber("24", prices)
                }

                R.id.rb21 -> {
                    updateCaliber("21", prices)
                }
            }
        }

        usedWebView.settings.javaScriptEnabled = true
        usedWebView.setBackgroundColor(Color.BLACK)
        // JavaScript runs in the page, but the view takes no touches, so the page cannot be
        // scrolled or tapped.
        usedWebView.setOnTouchListener(TouchBlocker)
        usedWebView.loadUrl(getString(R.string.used_prices_link))

        tv0.setOnClickListener {
            appendDigit("0")
        }

        tv1.setOnClickListener {
            appendDigit("1")
        }

        tv2.setOnClickListener {
            appendDigit("2")
        }

        tv3.setOnClickListener {
            appendDigit("3")
        }

        tv4.setOnClickListener {
            appendDigit("4")
        }

        tv5.setOnClickListener {
            appendDigit("5")
        }

        tv6.setOnClickListener {
            appendDigit("6")
        }

        tv7.setOnClickListener {
            appendDigit("7")
        }

        tv8.setOnClickListener {
            appendDigit("8")
        }

        tv9.setOnClickListener {
            appendDigit("9")
        }

        // Adds only the dot, once per number. The value updates on the next digit.
        tvDot.setOnClickListener {
            if (!etWeight.text.toString().contains("."))
                etWeight
                    .text
                    ?.append(".")
        }

        // Clear resets the weight and the shown result but keeps the chosen caliber.
        tvClear.setOnClickListener {
            etWeight.setText("")
            etValue.setText(R.string.used_result)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_used_gold)

        populateMenu(AppPreferences.extraPages)

        // The clear button is turned half a turn only when the language is "en".
        if (LocaleHelper.currentLanguage() == "en") {
            tvClear.rotation = 180f
        }

        loadUsedPrices()
    }

    override fun isDrawerEnabled() = true

    override fun isToolbarVisible() = true
}
