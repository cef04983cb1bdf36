/*
 * Supplies ViewPager pages, one per product image. instantiateItem inflates a page, binds it
 * through a new holder, adds it to the container and returns the view itself as the page key.
 * isViewFromObject and destroyItem rely on that key being the view. The holder loads the image
 * through ImageLoader, hides the loading indicator once loading ends either way, and opens
 * ZoomableImageActivity with the image's "URL" when tapped.
 */
package com.spark.debla.features.productDetails

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.product.Image
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import com.wang.avi.AVLoadingIndicatorView
import org.jetbrains.anko.intentFor

class ProductImageAdapter(private val images: List<Image>) : PagerAdapter() {

    /**
     * Matches because instantiateItem returns the view itself as the key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    override fun getCount(): Int = images.size

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = container.inflateView(R.layout.item_product_image)
        ProductImageHolder(view).bind(images[position])
        container.addView(view, 0)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Not recycled: a new holder is made for each page that is instantiated.
     */
    private class ProductImageHolder(private val itemView: View) {

        private val context = itemView.context

        private val productImage = itemView.findViewById<AppCompatImageView>(R.id.ivProductImage)

        private val loadingIndicator = itemView.findViewById<AVLoadingIndicatorView>(R.id.avLoading)

        fun bind(image: Image) {
            // Both listener callbacks return false, which in Glide's RequestListener lets the
            // normal success or failure handling of the target still run. The only added effect is
            // hiding the indicator.
            ImageLoader.with(AppUtils.getContext()).load(image.image).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    loadingIndicator.hideView()
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    loadingIndicator.hideView()
                    return false
                }
            }).into(productImage)
            // Passes the image address as "URL" to ZoomableImageActivity.
            itemView.setOnClickListener {
                context.startActivity(
                    context.intentFor<ZoomableImageActivity>("URL" to image.image)
                )
            }
        }
    }
}
