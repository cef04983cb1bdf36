/*
 * Binds gallery items to grid cells that show an image and a name. Tapping a cell opens either a
 * video screen or a zoomable image screen. GalleryActivity owns the paging and feeds pages in
 * through addItems and replaceItems. Both methods change the adapter's own list and redraw every
 * cell.
 */
package com.spark.debla.features.gallery

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.data.network.models.response.gallery.Item
import com.spark.debla.features.youtube.YoutubeActivity
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView
import org.jetbrains.anko.startActivity

/**
 * The list passed in is mutated in place by addItems and replaceItems.
 */
class GalleryAdapter(private val items: MutableList<Item>) : RecyclerView.Adapter<GalleryAdapter.GalleryItemViewHolder>() {

    override fun onBindViewHolder(holder: GalleryItemViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryItemViewHolder {
        return GalleryItemViewHolder(parent.inflateView(R.layout.item_gallery))
    }

    override fun getItemCount() = items.size

    // =============================================================================================
    // Data
    // =============================================================================================

    fun addItems(items: List<Item>) {
        this.items.addAll(items)
        // A full dataset change rebinds every visible cell, not only the appended ones.
        notifyDataSetChanged()
    }

    fun replaceItems(items: MutableList<Item>) {
        // The list is cleared before the new items are added. GalleryActivity passes a fresh list
        // from toMutableList, so the clear never empties the incoming items.
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    class GalleryItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val context = view.context
        private val image: AppCompatImageView = itemView.findViewById(R.id.ivProduct)
        private val name: AppCompatTextView = itemView.findViewById(R.id.tvProductName)

        fun bind(item: Item) {
            ImageLoader.with(context).load(item.image).into(image)

            name.text = item.name

            itemView.setOnClickListener {
                // Only the exact type "image" opens the zoom screen, using the image URL. Any
                // other type opens the video screen with the item's link. Both screens receive the
                // value under the key "URL".
                if (item.type != "image")
                    context.startActivity<YoutubeActivity>("URL" to item.link)
                else
                    context.startActivity<ZoomableImageActivity>("URL" to item.image)
            }
        }
    }
}
