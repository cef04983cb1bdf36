/*
 * Runs a payment page in a JavaScript-enabled WebView, loading the address from the "Link" extra
 * and watching its navigations for the gateway's result URLs. When a success or error URL appears,
 * a background thread downloads it, Gson parses it into PaymentRsm, and a new task stack starts
 * with PaymentDataActivity on top, carrying the success flag, message and payment data. The "From"
 * extra decides whether the cart is cleared and which screen sits under the result. onCreate must
 * read both extras before loadPaymentPage, because the WebView client reads them.
 */
package com.spark.debla.features.payment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.app.TaskStackBuilder
import app.drawer.BaseDrawerActivity
import app.storage.AppPreferences
import com.google.gson.Gson
import com.spark.debla.R
import com.spark.debla.data.network.models.response.payment.PaymentRsm
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.myOrders.MyOrdersActivity
import com.spark.debla.features.paymentData.PaymentDataActivity
import com.spark.debla.features.sellGold.SoldGoldActivity
import kotlinx.android.synthetic.main.activity_payment.*
import org.jetbrains.anko.intentFor
import java.io.IOException
import java.net.URL

class PaymentActivity : BaseDrawerActivity() {
    /**
     * Set in onCreate with `!!`, so a missing "Link" extra throws before the page loads.
     */
    private lateinit var link: String
    private var from: String? = null
    /**
     * Preference changes are ignored on this screen.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun loadPaymentPage() {
        // onPageFinished dismisses the loader, and it runs again for every page the WebView
        // finishes.
        showLoading()
        wvPayment.settings.javaScriptEnabled = true
        wvPayment.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                dismissLoading()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                // A null request becomes the text "null", which matches neither result marker.
                val url = request?.url.toString()
                // The gateway redirects to a knet_success / knet_error URL that returns the JSON result.
                // A failed fetch shows the error view, whose retry fetches the result again.
                if (url.contains("knet_success")) {
                    // readText blocks on the network, and Android forbids network access on the
                    // main thread, so the download runs on a new thread.
                    val thread = Thread {
                        try {
                            // Only IOException is caught; the body is expected to be JSON that
                            // maps onto PaymentRsm.
                            val response = URL(url).readText()
                            val rsm = Gson().fromJson(response, PaymentRsm::class.java)

                            // The cart is kept only when `from` is "SellGold"; any other value,
                            // including null, clears it.
                            if (from != "SellGold") AppPreferences.clearCart()

                            // The stack is Home, then SoldGold or MyOrders, then PaymentData on
                            // top, so Back from the result goes through those screens.
                            val taskStackBuilder = TaskStackBuilder.create(this@PaymentActivity)
                            taskStackBuilder.addNextIntent(
                                intentFor<HomeActivity>()
                            )
                            taskStackBuilder.addNextIntent(
                                if (from == "SellGold") intentFor<SoldGoldActivity>()
                                else intentFor<MyOrdersActivity>()
                            )
                            taskStackBuilder.addNextIntent(
                                intentFor<PaymentDataActivity>(
                                    "success" to true,
                                    "Message" to rsm.message,
                                    "PaymentData" to rsm.getPaymentData(applicationContext)
                                )
                            )
                            taskStackBuilder.startActivities()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // showError touches views, so it is posted to the UI thread. Its retry
                            // calls shouldOverrideUrlLoading again with the same request, which
                            // starts a new thread.
                            runOnUiThread { showError(R.drawable.ic_connection, throwable = e) { shouldOverrideUrlLoading(view, request) } }
                        }
                    }
                    thread.start()
                    // Returning true stops the WebView from loading the result URL itself.
                    return true
                } else if (url.contains("knet_error")) {
                    val thread = Thread {
                        try {
                            val response = URL(url).readText()
                            // The error path never clears the cart, and only Home sits under the
                            // result screen.
                            val rsm = Gson().fromJson(response, PaymentRsm::class.java)
                            val taskStackBuilder = TaskStackBuilder.create(this@PaymentActivity)
                            taskStackBuilder.addNextIntent(
                                intentFor<HomeActivity>()
                            )
                            taskStackBuilder.addNextIntent(
                                intentFor<PaymentDataActivity>(
                                    "success" to false,
                                    "Message" to rsm.message,
                                    "PaymentData" to rsm.getPaymentData(applicationContext)
                                )
                            )
                            taskStackBuilder.startActivities()
                        } catch (e: IOException) {
                            e.printStackTrace()
                            runOnUiThread { showError(R.drawable.ic_connection, throwable = e) { shouldOverrideUrlLoading(view, request) } }
                        }
                    }
                    thread.start()
                    return true
                } else view?.loadUrl(url)
                return false
            }
        }
        wvPayment.loadUrl(link)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        // The "From" extra below may be absent, leaving `from` null.
        link = intent.getStringExtra("Link")!!
        from = intent.getStringExtra("From")
        showBackArrow()
        loadPaymentPage()
    }

    /**
     * Returning true without inflating anything gives an options menu with no items.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return true
    }

    override fun isDrawerEnabled(): Boolean {
        return false
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }
}
