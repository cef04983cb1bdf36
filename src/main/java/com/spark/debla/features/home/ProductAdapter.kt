/*
 * Backs the two-column home product grid. The adapter keeps the mutable list it is given, and
 * addProducts appends later pages into that same list. Each holder binds one product and opens the
 * detail or zoom screen on tap.
 */
package com.spark.debla.features.home

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.home.ProductNew
import com.spark.debla.features.productDetails.ProductDetailsActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView
import kotlinx.android.synthetic.main.item_home_product.view.*
import org.jetbrains.anko.startActivity

class ProductAdapter(private val products: MutableList<ProductNew>) :
    RecyclerView.Adapter<ProductAdapter.ProductViewHolder>() {

    /**
     * notifyDataSetChanged rebinds every row, not only the appended ones.
     */
    fun addProducts(products: List<ProductNew>) {
        this.products.addAll(products)
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        holder.bind(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ProductViewHolder(parent.inflateView(R.layout.item_home_product))

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Views are looked up once per holder and kept in fields, so bind only sets their content.
     */
    class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val context = view.context
        private val productImage = view.ivProduct
        private val productName = view.tvProductName
        private val productPrice = view.tvProductPrice

        fun bind(product: ProductNew) {
            ImageLoader.with(AppUtils.getContext())
                .load(product.image)
                .into(productImage)
            productName.text = product.name
            productPrice.text = product.price
            // Returning true consumes the long press, so the click listener below does not also
            // open the details screen.
            itemView.setOnLongClickListener {
                context.startActivity<ZoomableImageActivity>(
                    "URL" to product.image
                )
                return@setOnLongClickListener true
            }
            itemView.setOnClickListener {
                // Only the product id is passed, under the key "ProductId".
                context.startActivity<ProductDetailsActivity>(
                    "ProductId" to product.id
                )
            }
        }
    }
}
