/*
 * Lists related products as image tiles in a RecyclerView. Each holder loads the product image
 * and, on tap, starts ProductDetailsActivity with that product's id under "ProductId". That is the
 * same extra the details screen reads, so each tap opens a new details screen on top of the
 * current one.
 */
package com.spark.debla.features.productDetails

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.data.network.models.response.product.Product
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView
import org.jetbrains.anko.intentFor

class RelatedProductsAdapter(private val products: List<Product>) : RecyclerView.Adapter<RelatedProductsAdapter.RelatedProductHolder>() {

    override fun getItemCount(): Int = products.size

    override fun onCreateViewHolder(group: ViewGroup, viewType: Int): RelatedProductHolder {
        val view: View = group.inflateView(R.layout.item_related_products)
        return RelatedProductHolder(
            view
        )
    }

    /**
     * Rebinding sets the image and click listener again, so a recycled holder opens the product it
     * now shows.
     */
    override fun onBindViewHolder(holder: RelatedProductHolder, position: Int) {
        holder.bind(
            products[position]
        )
    }

    inner class RelatedProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val context = itemView.context

        fun bind(product: Product) {
            ImageLoader.with(context).load(product.image).into(
                itemView.findViewById<AppCompatImageView>(R.id.ivProduct)
            )
            itemView.setOnClickListener {
                context.startActivity(
                    context.intentFor<ProductDetailsActivity>("ProductId" to product.id)
                )
            }
        }
    }
}
