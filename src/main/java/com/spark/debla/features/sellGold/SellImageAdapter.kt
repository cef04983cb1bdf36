/*
 * Lists the images picked for a sale, each with a remove button. A tap removes the image from the
 * list the adapter holds, animates that one row away, and calls showEmptyState on SellGoldActivity
 * when no images are left. updateImages swaps in a new list and redraws every row, and later
 * removals act on that new list.
 */
package com.spark.debla.features.sellGold

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.inflateView

class SellImageAdapter(private val activity: SellGoldActivity, private var images: MutableList<Uri>) : RecyclerView.Adapter<SellImageAdapter.SellImageViewHolder>() {
    override fun onBindViewHolder(holder: SellImageViewHolder, position: Int) {
        holder.bindImage(images[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SellImageAdapter.SellImageViewHolder {
        val view = parent.inflateView(R.layout.item_sell_image)
        return SellImageViewHolder(view)
    }

    fun updateImages(images: MutableList<Uri>) {
        this.images = images
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return images.size
    }

    inner class SellImageViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindImage(uri: Uri) {
            ImageLoader.with(activity).load(uri).into(itemView.findViewById<AppCompatImageView>(R.id.ivImage))
            itemView.findViewById<AppCompatImageButton>(R.id.btnRemove)
                .setOnClickListener {
                    // The position is read when the remove button is tapped, not when the row was
                    // bound, because earlier removals shift the positions. A row already being
                    // removed has no position and removes nothing.
                    if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                    // removeAt changes the list object the adapter was given, so any other holder
                    // of that list sees the removal too. On the next line adapterPosition still
                    // names the removed slot, because RecyclerView only learns of the change
                    // there.
                    images.removeAt(adapterPosition)
                    notifyItemRemoved(adapterPosition)
                    if(images.isEmpty()){
                        activity.showEmptyState()
                    }
                }
        }
    }
}
