/*
 * Computes zakat on gold from gram weights typed for four karats. onStart fetches the rates
 * through RequestHelper.fetchZakat and stores them in zakatValues. The calculate button multiplies
 * each weight by its gram price, applies the percentage and shows the result with three decimals.
 * Pressing before any rates have arrived starts a new fetch instead of calculating.
 */
package com.spark.debla.features.zakat

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import app.network.api.RequestHelper
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.zakat.Zakat
import com.spark.debla.utilities.hideView
import java.text.DecimalFormat
import java.util.HashMap

class ZakatActivity : BaseDrawerActivity() {
    /**
     * Assigned only by a successful fetch, which is why the click handler checks isInitialized
     * before reading it.
     */
    private lateinit var zakatValues: Zakat
    private var weight18 = 0.0
    private var weight21 = 0.0
    private var weight22 = 0.0
    private var weight24 = 0.0
    /**
     * Holds the weights multiplied by their prices, summed across all four karats before the
     * percentage is applied.
     */
    private var totalValue = 0.0
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Always shows exactly three decimals and at least one integer digit, so 12.5 becomes
     * "12.500".
     */
    private val df = DecimalFormat("0.000")
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zakat)
        setupCalculateButton()
    }
    
    override fun onStart() {
        super.onStart()
        // onStart runs every time the screen becomes visible again, so the rates are fetched anew
        // each time.
        loadZakat()
    }
    
    override fun isToolbarVisible(): Boolean = true
    
    override fun isDrawerEnabled(): Boolean = true
    
    /**
     * Same lazy lookup as the other screens: a miss or a stored null goes back to findViewById and
     * stores whatever it returns.
     */
    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    
    private fun setupCalculateButton() {
        (findCachedView(R.id.btnCalculate) as AppCompatButton).setOnClickListener {
            // Reset on every press so that an emptied field counts as zero instead of keeping its
            // previous value. A comma is read as the decimal separator; a lone point counts as zero.
            weight18 = 0.0
            weight21 = 0.0
            weight22 = 0.0
            weight24 = 0.0
            totalValue = 0.0
            
            if (::zakatValues.isInitialized) {
                if ((findCachedView(R.id.et18) as AppCompatEditText).text.toString().isNotEmpty()) {
                    weight18 = (findCachedView(R.id.et18) as AppCompatEditText).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0
                }
                if ((findCachedView(R.id.et21) as AppCompatEditText).text.toString().isNotEmpty()) {
                    weight21 = (findCachedView(R.id.et21) as AppCompatEditText).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0
                }
                if ((findCachedView(R.id.et22) as AppCompatEditText).text.toString().isNotEmpty()) {
                    weight22 = (findCachedView(R.id.et22) as AppCompatEditText).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0
                }
                if ((findCachedView(R.id.et24) as AppCompatEditText).text.toString().isNotEmpty()) {
                    weight24 = (findCachedView(R.id.et24) as AppCompatEditText).text.toString().replace(',', '.').toDoubleOrNull() ?: 0.0
                }
                // Example: 10 in the 21 karat field at a gram21 price of 50, with the other fields
                // empty, gives 500. Each !! throws if the response lacks that price.
                totalValue = (weight18 * zakatValues.gram18!!.toDouble()) + (weight21 * zakatValues.gram21!!.toDouble()) +
                        (weight22 * zakatValues.gram22!!.toDouble()) + (weight24 * zakatValues.gram24!!.toDouble())
                
                // The percentage is given in percent, so a total of 500 at 2.5 gives 12.5, which
                // is shown as "12.500".
                val zakatValue = (totalValue * zakatValues.percentage) / 100
                
                (findCachedView(R.id.tvPrice) as AppCompatTextView).text = df.format(zakatValue)
                (findCachedView(R.id.tvCurrency) as AppCompatTextView).text = zakatValues.currency
            }
            else loadZakat()
        }
    }
    
    private fun loadZakat() {
        // Both callbacks dismiss the loading state before they do anything else.
        showLoading()
        RequestHelper.fetchZakat(
            { zakatRSM ->
                dismissLoading()
                // A null response shows the no-data error, and its retry action calls loadZakat
                // again.
                if (zakatRSM != null) {
                    (findCachedView(R.id.llError) as LinearLayoutCompat).hideView()
                    
                    // Hiding the error view first clears a failure left from an earlier fetch. The
                    // !! throws if the response has no zakat object.
                    zakatValues = zakatRSM.zakat!!
                } else showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) { loadZakat() }
            },
            { throwable ->
                dismissLoading()
                // Any failure shows the connection error with the throwable and retries through
                // the same loadZakat call.
                showError(R.drawable.ic_connection, throwable = throwable) { loadZakat() }
            })
    }
}
