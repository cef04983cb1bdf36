/*
 * Shows the user's sold-gold products in a list and lets them delete one, call its phone number or
 * open its details. onCreate loads the list from the server, and each successful load or delete
 * builds a fresh SoldGoldAdapter from the products in the response. Row taps reach this screen
 * through SoldGoldListener. Each delete result appears in a status dialog that is built once,
 * reused and dismissed in onStop. A failed or null response shows the error view with a retry that
 * repeats the same request.
 */
package com.spark.debla.features.sellGold

import android.Manifest
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import app.drawer.BaseDrawerActivity
import app.network.api.RequestHelper
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.spark.debla.R
import com.spark.debla.data.network.models.response.sellGold.Product
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_sold_gold.*
import org.jetbrains.anko.makeCall
import org.jetbrains.anko.startActivity

class SoldGoldActivity : BaseDrawerActivity(), SoldGoldListener {
    override fun isToolbarVisible(): Boolean = true
    override fun isDrawerEnabled(): Boolean = true

    /**
     * Built on first use in showStatusDialog, so any other code must check isInitialized before
     * touching it, as onStop does.
     */
    private lateinit var statusDialog: AppCompatDialog

    private fun setupSellGoldButton() {
        tvSellYourGold.setOnClickListener {
            startActivity<SellGoldActivity>()
        }
    }

    /**
     * Loading is shown before the call and dismissed in both callbacks. A response whose data or
     * products are null lists nothing rather than showing an error; only a null response shows the
     * no-data error.
     */
    private fun loadSoldGold() {
        showLoading()
        RequestHelper.ApiCallHelper.fetchSoldGoldList(
                onSuccess = {
                    dismissLoading()
                    if (it != null) {
                        llError.hideView()
                        setupProductList(it.data?.products.orEmpty())
                    } else {
                        showError(R.drawable.ic_no_data,
                                getString(R.string.common_no_data),
                                onClick = {
                                    loadSoldGold()
                                })
                    }
                },
                onError = {
                    dismissLoading()
                    showError(R.drawable.ic_connection,
                            throwable = it,
                            onClick = {
                                loadSoldGold()
                            })
                })
    }

    /**
     * status 1 counts as success: the dialog shows the success icon and the list is rebuilt from
     * the products the response returns, with no separate reload. Any other status shows the fail
     * icon with the server's message and keeps the current list.
     */
    private fun deleteProduct(id: Int) {
        showLoading()
        RequestHelper.ApiCallHelper.deleteSoldGold(
                id = id,
                onSuccess = {
                    dismissLoading()
                    if (it != null) {
                        llError.hideView()
                        showStatusDialog(it.status == 1, it.message.toString())
                        if (it.status == 1) {
                            setupProductList(it.data?.products.orEmpty())
                        }
                    } else {
                        // Retry repeats the delete with the same id.
                        showError(R.drawable.ic_no_data,
                                getString(R.string.common_server_unreachable),
                                onClick = {
                                    deleteProduct(id)
                                })
                    }
                },
                onError = {
                    dismissLoading()
                    showError(R.drawable.ic_connection,
                            throwable = it,
                            onClick = {
                                deleteProduct(id)
                            })
                }
        )
    }

    private fun showStatusDialog(success: Boolean, message: String) {
        // The dialog is built once and kept; later calls only change its icon and text.
        if (!::statusDialog.isInitialized) {
            statusDialog = AppCompatDialog(this).apply {
                setContentView(R.layout.dialog_alert)
                setCancelable(true)
                setCanceledOnTouchOutside(true)
                window?.run {
                    setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    setGravity(Gravity.CENTER)
                }
                findViewById<AppCompatImageView>(R.id.ivStatus)!!
                        .setOnClickListener {
                            cancel()
                        }

                // Back, a touch outside and a tap on the status icon all cancel the dialog and so
                // end here.
                setOnCancelListener { dialog ->
                    if (statusDialog.isShowing) {
                        statusDialog.dismiss()
                    }
                }
            }
        }
        if (success) {
            statusDialog.findViewById<ImageView>(R.id.ivStatus)!!.setImageDrawable(getDrawable(R.drawable.ic_success))
        } else {
            statusDialog.findViewById<ImageView>(R.id.ivStatus)!!.setImageDrawable(getDrawable(R.drawable.ic_fail))
        }
        statusDialog.findViewById<AppCompatTextView>(R.id.tvStatus)!!.text = message
        statusDialog.show()
    }

    private fun setupProductList(products: List<Product>) {
        // A new adapter and layout manager replace the old ones on every call, so each load or
        // delete redraws the whole list from the given products.
        val adapter = SoldGoldAdapter(products, this)
        rvSoldGold.layoutManager = LinearLayoutManager(this)
        rvSoldGold.adapter = adapter
    }

    override fun onDeleteClick(product: Product) {
        deleteProduct(product.id)
    }

    override fun onCallClick(product: Product) {
        TedPermission.with(this@SoldGoldActivity)
                .setPermissions(Manifest.permission.CALL_PHONE)
                .setDeniedMessage(getString(R.string.sold_gold_permission_denied))
                .setPermissionListener(object : PermissionListener {
                    override fun onPermissionGranted() {
                        // The phone is asserted non-null, so a product without one throws here
                        // once permission is granted.
                        makeCall(product.phone!!)
                    }

                    // The only reaction to a denial is the denied message passed to TedPermission
                    // above.
                    override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                    }
                })
                .check()
    }

    override fun onItemClick(product: Product) {
        // The product goes to SoldGoldDetailsActivity under the key "product", which that screen
        // reads with getParcelable.
        startActivity<SoldGoldDetailsActivity>("product" to product)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sold_gold)
        loadSoldGold()
        setupSellGoldButton()
    }

    override fun onStop() {
        // Dismissing before the stop keeps the dialog from outliving the visible screen.
        if (::statusDialog.isInitialized && statusDialog.isShowing) {
            statusDialog.dismiss()
        }
        super.onStop()
    }
}
