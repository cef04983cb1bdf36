/*
 * Shows a fixed list of image URLs as rows, each loaded into its image view with the logo as
 * placeholder. Tapping a row opens ZoomableImageActivity with that row's URL under the extra key
 * "URL". The adapter keeps the list it is given and never changes it, so the row count is the list
 * size at each call.
 */
package com.spark.debla.features.sellGold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.features.zoomableImage.ZoomableImageActivity
import com.spark.debla.utilities.ImageLoader
import org.jetbrains.anko.intentFor

class GoldImageAdapter(private val images: ArrayList<String>) : RecyclerView.Adapter<GoldImageAdapter.GoldImageViewHolder>() {
    override fun onBindViewHolder(holder: GoldImageViewHolder, position: Int) {
        holder.bindImage(images[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GoldImageViewHolder {
        val view: View = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_gold_images, parent, false)
        return GoldImageViewHolder(view)
    }

    override fun getItemCount(): Int {
        return images.size
    }

    inner class GoldImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindImage(url: String) {
            ImageLoader
                    .with(itemView.context)
                    .load(url)
                    .placeholder(itemView.context.getDrawable(R.drawable.ic_logo))
                    .into(itemView.findViewById<AppCompatImageView>(R.id.ivGold))

            itemView.setOnClickListener {
                // The listener is set again on every bind, so a recycled row always opens the URL
                // it now shows.
                itemView.context.startActivity(itemView.context.intentFor<ZoomableImageActivity>("URL" to url))
            }
        }
    }
}
