/*
 * Holds the product list for CategoryActivity's grid, and lets the activity change it in place.
 * appendProducts adds each new page to the end, and replaceProducts swaps the whole list on a
 * refresh. Both call notifyDataSetChanged, so every row is rebound. Each row shows the product
 * image, its name and the price string exactly as received. A tap opens ProductDetailsActivity
 * with the product id, and a long press opens ZoomableImageActivity with the image URL.
 */
package com.spark.debla.features.category

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.category.Product
import com.spark.debla.features.productDetails.ProductDetailsActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView
import org.jetbrains.anko.intentFor

/**
 * The list is mutated in place; CategoryActivity passes a copy made with toMutableList, so the
 * response's own list is not changed.
 */
class ProductsAdapter(private val products: MutableList<Product>) :
   RecyclerView.Adapter<ProductsAdapter.ProductViewHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
      return ProductViewHolder(parent.inflateView(R.layout.item_cat_product))
   }

   override fun getItemCount() = products.size

   override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
      holder.bind(products[position])
   }

   fun appendProducts(list: List<Product>) {
      products.addAll(list)
      notifyDataSetChanged()
   }

   fun replaceProducts(list: List<Product>) {
      // Clearing first keeps a refresh from adding page 1 a second time after the items already
      // shown.
      products.clear()
      products.addAll(list)
      notifyDataSetChanged()
   }

   class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

      private val context = view.context

      private val imageView = view.findViewById<AppCompatImageView>(R.id.ivProduct)

      private val nameView = view.findViewById<AppCompatTextView>(R.id.tvProductName)

      private val priceView = view.findViewById<AppCompatTextView>(R.id.tvProductPrice)

      fun bind(product: Product) {
         ImageLoader.with(AppUtils.getContext()).load(product.image)
            .into(imageView)
         nameView.text = product.name
         priceView.text = product.price
         // Returning true consumes the long press, so the click listener does not also open the
         // details screen.
         itemView.setOnLongClickListener {
            context.startActivity(context.intentFor<ZoomableImageActivity>(Pair("URL", product.image)))
            true
         }
         itemView.setOnClickListener {
            // The key "ProductId" must match the one ProductDetailsActivity reads.
            context.startActivity(context.intentFor<ProductDetailsActivity>(Pair("ProductId", product.id)))
         }
      }
   }
}
