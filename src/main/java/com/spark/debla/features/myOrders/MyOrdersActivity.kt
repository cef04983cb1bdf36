/*
 * Shows the user's orders, split into pending, delivered and cancelled tabs, inside the
 * drawer-enabled base screen. onCreate fills the drawer menu from stored extra pages and then
 * fetches the orders. A null response or a thrown error dismisses the loader and shows an error
 * whose button refetches through reloadOrders. A successful response builds one OrdersFragment per
 * status and attaches them to the pager and tab strip.
 */
package com.spark.debla.features.myOrders

import android.os.Bundle
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.myOrders.Data
import com.spark.debla.data.network.models.response.myOrders.MyOrdersRsm
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_my_orders.*

class MyOrdersActivity : BaseDrawerActivity() {

    override fun isToolbarVisible() = true

    override fun isDrawerEnabled() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_my_orders)

        populateMenu(AppPreferences.extraPages)

        loadOrders()
    }

    private fun loadOrders() {
        showLoading()

        RequestHelper.fetchMyOrders(::handleOrders, ::handleOrdersError)
    }

    private fun handleOrders(rsm: MyOrdersRsm?) {
        dismissLoading()

        if (rsm != null) {
            // Clears an error layout left by an earlier failed fetch.
            llError.hideView()

            setupTabs(rsm.data)
        } else
            showError(
                R.drawable.ic_no_data,
                getString(R.string.common_no_data),
                onClick = ::reloadOrders
            )
    }

    private fun handleOrdersError(e: Throwable) {
        dismissLoading()

        showError(R.drawable.ic_connection, throwable = e, onClick = ::reloadOrders)
    }

    // Gives showError a no-argument function reference to use as its retry action.
    private fun reloadOrders() = loadOrders()

    private fun setupTabs(data: Data) {
        val adapter = OrdersPagerAdapter(supportFragmentManager)

        // Each list is copied into an ArrayList because newInstance stores it as a parcelable
        // array list.
        adapter.addFragment(OrdersFragment.newInstance(ArrayList(data.productsNew)), getString(R.string.orders_pending))
        adapter.addFragment(OrdersFragment.newInstance(ArrayList(data.productsDelivered)), getString(R.string.orders_delivered))
        adapter.addFragment(OrdersFragment.newInstance(ArrayList(data.productsCancelled)), getString(R.string.orders_canceled))

        vpOrders.adapter = adapter
        // Tab titles come from the adapter's getPageTitle, in the order the pages were added.
        tabs.setupWithViewPager(vpOrders)
    }
}
