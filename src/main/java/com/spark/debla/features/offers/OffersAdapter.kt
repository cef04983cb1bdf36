/*
 * Adapter that shows offer products from a mutable list, one item_offer row per product.
 * replaceItems (refresh) and addItems (next page) change that held list in place and then signal a
 * full data-set change. Each OfferViewHolder finds its views once, when it is created, and fills
 * in image, name, price and click listeners on every bind.
 */
package com.spark.debla.features.offers

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.offers.Product
import com.spark.debla.features.productDetails.ProductDetailsActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView
import org.jetbrains.anko.intentFor

/**
 * The constructor keeps the caller's list itself, so the list is both changed and read through
 * this reference.
 */
internal class OffersAdapter(private var items: MutableList<Product>) :
    RecyclerView.Adapter<OffersAdapter.OfferViewHolder>() {
    fun replaceItems(items: List<Product>) {
        // Clearing and refilling keeps the same list object instead of assigning a new one.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun addItems(items: List<Product>) {
        this.items.addAll(items)
        // A full data-set change rebinds every visible row, although only rows at the end were
        // added.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
        return OfferViewHolder(parent.inflateView(R.layout.item_offer))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    internal class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The item view's context starts the zoom and details screens.
         */
        private val context = itemView.context
        private val productImage = itemView.findViewById<AppCompatImageView>(R.id.ivProduct)
        private val nameView = itemView.findViewById<AppCompatTextView>(R.id.tvProductName)
        private val priceView = itemView.findViewById<AppCompatTextView>(R.id.tvProductPrice)

        /**
         * Recycled holders are bound again for other products, so the listeners are replaced on
         * every bind and always point at the current product.
         */
        fun bind(product: Product) {
            ImageLoader.with(AppUtils.getContext())
                .load(product.image)
                .into(productImage)
            nameView.text = product.name
            priceView.text = product.price
            // Long press opens the image zoomed; a plain click opens the product details
            itemView.setOnLongClickListener {
                // The image address is passed under the "URL" extra key.
                context.startActivity(
                    context.intentFor<ZoomableImageActivity>(
                        "URL" to product.image
                    )
                )
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                true
            }
            itemView.setOnClickListener {
                // The product id is passed under the "ProductId" extra key.
                context.startActivity(
                    context.intentFor<ProductDetailsActivity>(
                        "ProductId" to product.id
                    )
                )
            }
        }

    }
}
