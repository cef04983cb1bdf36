/*
 * Binds a fixed list of products to rows showing name, description, phone, a thumbnail and a
 * delete icon. Every tap goes straight to the SoldGoldListener: the call text, the whole row and
 * the delete icon each report the row's product. The adapter holds no state beyond the list and
 * the listener, so a new list needs a new adapter.
 */
package com.spark.debla.features.sellGold

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.sellGold.Product
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.showView

class SoldGoldAdapter(private val products: List<Product>, private val listener: SoldGoldListener) : RecyclerView.Adapter<SoldGoldAdapter.SoldGoldViewHolder>() {
    override fun onBindViewHolder(holder: SoldGoldViewHolder, position: Int) {
        holder.bindProduct(products[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoldGoldViewHolder {
        val view: View = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_sold_gold, parent, false)
        return SoldGoldViewHolder(view)
    }

    override fun getItemCount(): Int {
        return products.size
    }

    inner class SoldGoldViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Each bind sets every text, image, visibility and listener afresh, because a recycled row
         * still carries the previous product's values.
         */
        fun bindProduct(product: Product) {
            itemView.findViewById<AppCompatTextView>(R.id.itemSoldGoldNameTV).text = product.name
            itemView.findViewById<AppCompatTextView>(R.id.itemSoldGoldDescTV).text = product.desc
            itemView.findViewById<AppCompatTextView>(R.id.itemSoldGoldPhoneTV).text = product.phone
            // The first image is the row thumbnail. Products without images show the placeholder.
            if (product.images.isNotEmpty()) {
                // Both branches load through the application context, not the row's context.
                ImageLoader
                        .with(AppUtils.getContext())
                        .load(product.images[0])
                        .placeholder(itemView.context.getDrawable(R.drawable.ic_logo))
                        .into(itemView.findViewById<AppCompatImageView>(R.id.itemSoldGoldIV))
            } else ImageLoader
                    .with(AppUtils.getContext())
                    .load(R.drawable.ic_logo)
                    .into(itemView.findViewById<AppCompatImageView>(R.id.itemSoldGoldIV))
            // Only the exact value "yes" shows the delete icon. Any other value, null included, hides it.
            product.delete.let {
                if(it == "yes"){
                    itemView.findViewById<AppCompatImageView>(R.id.itemSoldGoldDeleteIV).showView()
                }else{
                    itemView.findViewById<AppCompatImageView>(R.id.itemSoldGoldDeleteIV).hideView()
                }
            }
            // The call text and the delete icon take their own taps, so tapping them reports only
            // onCallClick or onDeleteClick, not onItemClick.
            itemView.findViewById<AppCompatTextView>(R.id.itemSoldGoldCallTV).setOnClickListener {
                listener.onCallClick(product)
            }
            itemView.setOnClickListener { listener.onItemClick(product) }
            // The listener is set whatever the delete value is; whether the user can reach it
            // depends only on the icon's visibility set above.
            itemView.findViewById<AppCompatImageView>(R.id.itemSoldGoldDeleteIV).setOnClickListener {
                listener.onDeleteClick(product)
            }
        }
    }
}
