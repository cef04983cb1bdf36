/*
 * Lists the products of a cart-check response and lets the user change each quantity or remove a
 * product. Each row loads the product image, hides its loading indicator once loading ends either
 * way, and shows the line total (price times quantity) with three decimals followed by the
 * currency. The quantity buttons keep three things in step: the row's views, the Product object
 * inside the shared Data list, and AppPreferences.cart. Removal takes the product out of both the
 * list and the stored cart, then redraws all rows.
 */
package com.spark.debla.features.cart

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.storage.AppPreferences
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.cartCheck.Data
import com.spark.debla.data.network.models.response.cartCheck.Product
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import com.spark.debla.utilities.ImageLoader
import kotlinx.android.synthetic.main.item_cart_product.view.*
import java.text.DecimalFormat

/**
 * The Data object is shared with the caller and changed in place by the buttons below, so anyone
 * holding the same reference sees the edited quantities and removals.
 */
class CartProductAdapter(private val cartData: Data) :
    RecyclerView.Adapter<CartProductAdapter.CartProductViewHolder>() {

    override fun onBindViewHolder(viewProductHolder: CartProductViewHolder, position: Int) {
        viewProductHolder.bindProduct(cartData.products[position])
    }

    override fun onCreateViewHolder(viewParent: ViewGroup, viewType: Int) =
        CartProductViewHolder(viewParent.inflateView(R.layout.item_cart_product))

    override fun getItemCount() = cartData.products.size


    inner class CartProductViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {

        fun bindProduct(product: Product) {
            ImageLoader.with(AppUtils.getContext()).load(product.image)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.avLoading.hideView()
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.avLoading.hideView()
                        return false
                    }
                })
                .into(itemView.ivProductImage)
            // For example, price 2.5 with quantity "3" gives 7.5, which is shown as "7.500" with
            // the currency appended.
            val productPrice = product.price.toDouble() * product.quantity.toInt()
            val productPriceAfterCalc = formatAmount(productPrice)
            itemView.tvProductName.text = product.name
            itemView.tvPrice.text = productPriceAfterCalc + cartData.currency
            itemView.tvCount.text = product.quantity

            itemView.btnDecrease.setOnClickListener {
                // The count is read back from tvCount rather than from product.quantity; each
                // handler updates both, so they stay equal.
                val counter = itemView.tvCount.text.toString().toInt()
                // The count never drops below 1 here; taking a product out is done only through
                // the remove button.
                if (counter > 1) {
                    val decreasedCount = counter - 1
                    itemView.tvCount.text = decreasedCount.toString()
                    val formattedPrice = formatAmount(product.price.toDouble() * decreasedCount)
                    itemView.tvPrice.text = formattedPrice + cartData.currency
                    // The Product is updated too, so a later rebind, such as the one triggered by
                    // a removal, shows the new count instead of the original.
                    product.quantity = decreasedCount.toString()
                    AppPreferences.cart.changeProductQuantity(product.id, decreasedCount)
                }
            }
            itemView.btnIncrease.setOnClickListener {
                val counter = itemView.tvCount.text.toString().toInt()
                // The quantity is capped at 10; a click at 10 changes nothing.
                if (counter < 10) {
                    val increasedCount = counter + 1
                    itemView.tvCount.text = increasedCount.toString()
                    val formattedPrice =
                        formatAmount(product.price.toDouble() * increasedCount)
                    itemView.tvPrice.text = formattedPrice + cartData.currency
                    product.quantity = increasedCount.toString()
                    AppPreferences.cart.changeProductQuantity(product.id, increasedCount)
                }
            }
            itemView.btnRemove.setOnClickListener {
                cartData.products.remove(product)
                AppPreferences.cart.remove(product.id)
                // Removing an item shifts the positions of the items after it, so every remaining
                // row is rebound against the shortened list.
                notifyDataSetChanged()
            }
        }

        private fun formatAmount(productPrice: Double): String {
            // The "#.000" pattern always prints exactly three fraction digits, rounding any
            // further digits.
            return DecimalFormat("#.000").format(productPrice)
        }
    }
}
