/*
 * Shows the shopping cart screen. On creation, and whenever a preference key containing "Cart"
 * changes, it checks the locally stored cart: if it is empty, it shows an empty state whose button
 * opens the home screen; otherwise it asks the server to check the cart. Nested function-type
 * classes handle the reply. Success fills the product list and wires the pay button, while a null
 * body or a thrown error shows an error view whose action calls loadCart again. A loading
 * indicator is shown before each request, and both handlers dismiss it as their first step.
 */
package com.spark.debla.features.cart

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.cartCheck.CartCheckRsm
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.features.userData.UserDataActivity
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_cart.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.appcompat.v7.Appcompat
import org.jetbrains.anko.intentFor

class CartActivity : BaseDrawerActivity() {

    /**
     * Only keys whose name contains "Cart" trigger a refresh, and a null key is ignored. Each
     * matching change re-runs the empty check, so a non-empty cart is requested from the server
     * again.
     */
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        super.onSharedPreferenceChanged(sharedPreferences, key)
        if (key?.contains("Cart") == true) {
            refreshCartState()
        }
    }

    private fun refreshCartState() {
        if (AppPreferences.cart.products.isEmpty()) {
            // The retry button is relabelled before showError, so on the empty state it reads as a
            // start-shopping action instead of a retry.
            btnRetry.text = getString(R.string.cart_start)
            showError(R.drawable.ic_no_data, getString(R.string.cart_no_products), onClick = StartShoppingAction(this))
        } else {
            loadCart()
        }
    }

    private fun loadCart() {
        showLoading()
        RequestHelper.fetchCartCheck(
                CartLoadSuccessHandler(this),
                CartLoadErrorHandler(this)
        )
    }

    override fun isDrawerEnabled(): Boolean {
        return true
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cart)
        populateMenu(AppPreferences.extraPages)
        // The first screen state depends only on the local cart, and the server is contacted only
        // if it holds products.
        refreshCartState()

    }

    private class StartShoppingAction(private val activity: CartActivity) : () -> Unit {

        override fun invoke() {
            val intent = activity.intentFor<HomeActivity>()
            // Together with SINGLE_TOP, this brings back an existing HomeActivity in the task,
            // closing the screens above it, instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            activity.startActivity(intent)
        }

    }

    private class CartLoadSuccessHandler(private val activity: CartActivity) : (CartCheckRsm?) -> Unit {

        override fun invoke(cartCheckRsm: CartCheckRsm?) {
            activity.dismissLoading()
            // A null response counts as missing data rather than a failure: the Elvis branch shows
            // a no-data error whose action reloads the cart.
            cartCheckRsm?.let { response ->
                activity.llError.hideView()
                // The layout manager and adapter are replaced on every successful load, so a
                // reload rebuilds the list from the new response.
                activity.rvProducts.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
                activity.rvProducts.adapter = CartProductAdapter(response.data)
                activity.btnPay.setOnClickListener {
                    // The intent is built when the button is tapped from the same Data object the
                    // adapter edits, so quantity changes and removals made in the list are
                    // included. With no governates, only an alert is shown.
                    if (response.data.governates.isEmpty()) {
                        activity.alert(Appcompat, activity.getString(R.string.cart_alert)) {
                            positiveButton(activity.getString(R.string.common_ok)) {
                                it.dismiss()
                            }
                        }.show()
                    } else
                        activity.startActivity(activity.intentFor<UserDataActivity>("Data" to response.data))
                }
            } ?: showNoDataError(activity)
        }

        private fun showNoDataError(activity: CartActivity) {
            activity.showError(R.drawable.ic_no_data, activity.getString(R.string.common_no_data), onClick = { activity.loadCart() })
        }

    }

    private class CartLoadErrorHandler(private val activity: CartActivity) : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            activity.dismissLoading()
            // The throwable goes to showError together with a retry that requests the cart again.
            activity.showError(R.drawable.ic_connection, throwable = error, onClick = this::retryAfterError)
        }

        private fun retryAfterError() {
            activity.loadCart()
        }
    }
}
