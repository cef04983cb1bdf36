/*
 * Shows one product passed in the intent extras under "product": name, phone, description, and a
 * horizontal image list with an indicator. A call button asks for the phone permission and then
 * dials the product's phone, and a sell button opens SellGoldActivity. The product is read in
 * onCreate before either button can be tapped.
 */
package com.spark.debla.features.sellGold

import android.Manifest
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import app.drawer.BaseDrawerActivity
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.spark.debla.R
import com.spark.debla.data.network.models.response.sellGold.Product
import kotlinx.android.synthetic.main.activity_sold_gold_details.*
import org.jetbrains.anko.makeCall
import org.jetbrains.anko.startActivity

class SoldGoldDetailsActivity : BaseDrawerActivity() {
    override fun isToolbarVisible(): Boolean = true
    override fun isDrawerEnabled(): Boolean = false

    private lateinit var product: Product

    private fun bindProduct(product: Product) {
        tvName.text = product.name
        tvPhone.text = product.phone
        tvDesc.text = product.desc
        // An empty image list gets one entry added, so the horizontal list and its indicator have
        // a row, which loads with the logo placeholder. The entry is added to the product's own
        // list.
        if (product.images.isEmpty()) {
            product.images.add("sdsidjisj")
        }
        val adapter = GoldImageAdapter(product.images)
        val lm = LinearLayoutManager(this)
            .apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        rvImages.layoutManager = lm
        rvImages.adapter = adapter
        indicatorImages.attachToRecyclerView(rvImages)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sold_gold_details)
        showBackArrow()
        intent?.extras?.let {
            // getParcelable is asserted non-null, so extras without a "product" entry throw here.
            product = it.getParcelable("product")!!
            bindProduct(product)
        }
        tvCall.setOnClickListener {
            TedPermission.with(this@SoldGoldDetailsActivity)
                    .setPermissions(Manifest.permission.CALL_PHONE)
                    .setDeniedMessage(getString(R.string.sold_gold_permission_denied))
                    .setPermissionListener(object : PermissionListener {
                        override fun onPermissionGranted() {
                            makeCall(product.phone!!)
                        }

                        override fun onPermissionDenied(deniedPermissions: MutableList<String>?) {
                        }
                    })
                    .check()
        }
        tvSellYourGold.setOnClickListener {
            startActivity<SellGoldActivity>()
        }
    }
}
