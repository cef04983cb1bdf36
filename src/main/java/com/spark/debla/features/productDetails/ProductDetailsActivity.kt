/*
 * Shows one product fetched by the id in the "ProductId" extra and lets the user add it to the
 * cart. onCreate calls loadProduct, which shows loading and asks RequestHelper for the product. A
 * response is bound by bindProduct; a null response or an error shows an error view whose click
 * retries. bindProduct fills images, text, price and related products, and sets up size choice
 * from sizeType. selectedPrice and sizeText are shared by the size spinner listener and the
 * add-to-cart button, which stores the product id, size id and any typed size, then closes the
 * screen.
 */
package com.spark.debla.features.productDetails

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.product.Data
import com.spark.debla.data.network.models.response.product.Price
import com.spark.debla.utilities.addTrimmedTextListener
import com.spark.debla.utilities.g.BaseSpinnerAdapter
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.showView
import kotlinx.android.synthetic.main.activity_product_details.*

class ProductDetailsActivity : BaseDrawerActivity() {

    // Stays -1 when the extra is missing, and is then passed to fetchProduct as is.
    private var productId = - 1
    // Null means no size chosen yet, and add-to-cart refuses to go on. The "write" and "without"
    // types set it to the first price; "multi" sets it only when a real spinner entry is picked.
    private var selectedPrice: Price? = null
    // Filled only for "write" products; otherwise null goes to the cart as sizeValue.
    private var sizeText: String? = null

    override fun isDrawerEnabled(): Boolean = false

    override fun isToolbarVisible(): Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_product_details)

        productId = intent.getIntExtra("ProductId", -1)

        showBackArrow()

        loadProduct()
    }

    private fun loadProduct() {
        showLoading()

        // The first lambda handles a response and the second an error; both dismiss loading first
        // and offer a retry that calls loadProduct again.
        RequestHelper.ApiCallHelper.fetchProduct(productId, { rsm ->
            dismissLoading()

            rsm?.let {
                llError.hideView()
                // A non-null response with null data makes !! throw here.
                bindProduct(
                    it.data!!
                )
            } ?: showError(R.drawable.ic_no_data, getString(R.string.common_no_data), onClick = {
                loadProduct()
            })
        }, { e ->
            dismissLoading()
            showError(R.drawable.ic_connection, throwable = e, onClick = {
                loadProduct()
            })
        })
    }

    private fun bindProduct(data: Data) {
        // Only prices whose countryId matches the stored country are shown. If the country is null
        // or nothing matches, showHeader is never called. If several match, each is shown in list
        // order.
        data.prices?.forEach { price ->
            if (price.countryId == AppPreferences.country?.id) {
                showHeader(
                    price.prices
                )
            }
        }
        // product and images must be non-null, or !! throws.
        vpImages.adapter = ProductImageAdapter(
            data.product!!.images!!
        )
        vpiImages.setViewPager(
            vpImages
        )
        // With zero or one image there is nothing to page through, so the indicator is hidden.
        if (data.product.images!!.size < 2) vpiImages.hideView()
        tvTitle.text = data.product.name
        tvCaliber.text = data.product.goldCaliber
        if (data.product.desc?.isNotEmpty() == true) {
            tvDesc.text = data.product.desc
        } else {
            tvDesc.hideView()
        }
        // The first price is shown until a size is picked. For example, price 250 with currency
        // "X" gives "250 X". An empty prices list makes [0] throw.
        tvPrice.text = StringBuilder().append(
            data.product.prices!![0].price
        ).append(" ").append(
            data.product.currency
        ).toString()
        // Size is picked from a list, typed in, or not needed at all
        when (data.product.sizeType) {
            "multi" -> setupSizeSpinner(
                data
            )
            "write" -> {
                // For "write", the size is typed into etSize while price stays at the first entry.
                // A sizeType matching no branch leaves selectedPrice null, so the button only
                // shows the no-size toast.
                sprSizes.hideView()
                tilSize.showView()
                selectedPrice = data.product.prices[0]
            }
            "without" -> {
                sprSizes.hideView()
                selectedPrice = data.product.prices[0]
            }
        }
        if (data.products.isNullOrEmpty()) {
            tvRelated.hideView()
            separator2.hideView()
            rvRelated.hideView()
        } else {
            rvRelated.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            rvRelated.adapter = RelatedProductsAdapter(
                data.products
            )
        }
        // Clears the size error once the trimmed text is non-empty.
        etSize.addTrimmedTextListener { s ->
            if (s.isNotEmpty()) tilSize.isErrorEnabled = false
        }
        btnAddToCart.setOnClickListener {
            if (selectedPrice == null) {
                Toast.makeText(this, getString(R.string.product_no_size), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // For "write", the trimmed text is required. A blank entry sets an error on the field
            // and keeps the screen open.
            if (data.product.sizeType == "write") {
                sizeText = etSize.text.toString().trim()
                if (sizeText.isNullOrEmpty()) {
                    tilSize.error = getString(R.string.product_no_size2)
                    return@setOnClickListener
                }
            }
            // selectedPrice cannot be null here because of the check above.
            AppPreferences.cart.add(
                data.product.id, selectedPrice !!.sizeId, sizeValue = sizeText
            )
            finish()
            Toast.makeText(this, getString(R.string.product_success), Toast.LENGTH_LONG).show()
        }
    }

    // Copies the product prices and appends a placeholder Price built from 0, the product_size
    // string and an empty string, then selects it. With 3 prices the list has 4 entries and the
    // placeholder sits at index 3.
    private fun setupSizeSpinner(data: Data) {
        val sizes = data.product!!.prices!!.toMutableList()
        // Last entry is a placeholder shown until a size is chosen
        sizes.add(
            Price(0, getString(R.string.product_size), "")
        )
        val adapter = BaseSpinnerAdapter(this, R.layout.item_size_spr, sizes)
        adapter.setDropDownViewResource(
            android.R.layout.simple_spinner_dropdown_item
        )
        sprSizes.adapter = adapter
        sprSizes.setSelection(
            sizes.size - 1
        )
        sprSizes.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Choosing the placeholder changes nothing, so an earlier pick and its shown price
                // stay in place.
                if (position != sizes.size - 1) {
                    selectedPrice = sizes[position]
                    tvPrice.text = StringBuilder().append(
                        selectedPrice !!.price
                    ).append(
                        " "
                    ).append(
                        data.product.currency
                    ).toString()
                }
            }
        }
    }
}
