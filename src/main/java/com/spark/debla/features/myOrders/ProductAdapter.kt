/*
 * Binds each ordered product into an item_order row showing its image, name and price. The view
 * holder starts an image load through ImageLoader with the application context. A request listener
 * hides the row's loading indicator whether the load succeeds or fails.
 */
package com.spark.debla.features.myOrders

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.myOrders.Product
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import kotlinx.android.synthetic.main.item_order.view.*

class ProductAdapter(private val products: List<Product>) :
    RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {
    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) =
        holder.bind(products[position])

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(parent.inflateView(R.layout.item_order))

    override fun getItemCount() = products.size

    // bind runs once for each position shown, on both new and recycled holders.
    class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(product: Product) {
            ImageLoader.with(AppUtils.getContext())
                .load(product.image)
                .listener(object : RequestListener<Drawable> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.avLoading.hideView()
                        // Returning false leaves failure handling, such as any error drawable, to
                        // the image library.
                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        model: Any?,
                        target: Target<Drawable>,
                        dataSource: DataSource,
                        isFirstResource: Boolean
                    ): Boolean {
                        itemView.avLoading.hideView()
                        // Returning false lets the library put the drawable into ivProductImage as
                        // usual.
                        return false
                    }
                })
                .into(itemView.ivProductImage)

            itemView.tvProductName.text = product.name
            // The price is assigned as it stands, with no formatting added here.
            itemView.tvPrice.text = product.price
        }
    }
}
