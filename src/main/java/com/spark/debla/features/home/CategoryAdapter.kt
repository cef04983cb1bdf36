/*
 * Renders the horizontal home category strip, one tile per Category; a category whose id is 0
 * becomes a blinking offers tile instead of an image-and-name tile. The adapter only indexes into
 * the list it is given. On each bind, the view holder decides which views are visible, what they
 * show and which screen a tap opens.
 */
package com.spark.debla.features.home

import android.os.Handler
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.features.category.CategoryActivity
import com.spark.debla.features.offers.OffersActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import com.spark.debla.utilities.showView
import kotlinx.android.synthetic.main.item_home_category.view.*
import org.jetbrains.anko.startActivity

class CategoryAdapter(private val categories: List<Category>) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>() {

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(categories[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        CategoryViewHolder(parent.inflateView(R.layout.item_home_category))

    override fun getItemCount() = categories.size

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val context = view.context

        /**
         * Both branches set the visibility of ivOffer, ivCategory, tvCategory and tvCount and
         * replace the click listener, so a recycled holder keeps nothing from the category it
         * showed before.
         */
        fun bind(category: Category) {
            when (category.id) {
                0 -> {
                    itemView.ivOffer.setImageResource(R.drawable.ic_offers_off)
                    itemView.ivOffer.showView()
                    itemView.ivCategory.hideView()
                    itemView.tvCategory.hideView()
                    itemView.tvCount.hideView()
                    // blink the offers icon
                    for (i in 1..10)
                        Handler().postDelayed({
                            itemView.ivOffer.setImageResource(
                                when (i % 2 != 0) {
                                    true -> R.drawable.ic_offers
                                    else -> R.drawable.ic_offers_off
                                }
                            )
                        }, (i * 500).toLong())
                    itemView.setOnClickListener {
                        context.startActivity<OffersActivity>()
                    }
                }
                else -> {
                    ImageLoader.with(context)
                        .load(category.image)
                        .placeholder(R.drawable.ic_logo)
                        .into(itemView.ivCategory)
                    itemView.tvCategory.text = category.name
                    itemView.ivOffer.hideView()
                    itemView.ivCategory.showView()
                    itemView.tvCategory.showView()
                    // The count badge appears only for a positive count; zero or a negative count
                    // hides it.
                    when {
                        category.count > 0 -> {
                            itemView.tvCount.text = category.count.toString()
                            itemView.tvCount.showView()
                        }
                        else -> itemView.tvCount.hideView()
                    }
                    itemView.setOnClickListener {
                        // The whole Category object is passed to CategoryActivity under the extra
                        // key "Category".
                        context.startActivity<CategoryActivity>(
                            "Category" to category
                        )
                    }
                }
            }
        }
    }
}
