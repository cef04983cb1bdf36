/*
 * Binds a fixed list of categories to grid cells and opens CategoryActivity for the tapped one.
 * The adapter has no way to change its list, so a new data set means building a new adapter. Each
 * cell shows the category image, with the logo as placeholder, plus the name and an item count
 * that only appears when it is positive.
 */
package com.spark.debla.features.categories

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.application.AppUtils
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.features.category.CategoryActivity
import com.spark.debla.utilities.ImageLoader
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.inflateView
import com.spark.debla.utilities.showView
import org.jetbrains.anko.intentFor

class CategoriesAdapter(private val categories: List<Category>) :
   RecyclerView.Adapter<CategoriesAdapter.CategoryViewHolder>() {

   override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
      return CategoryViewHolder(parent.inflateView(R.layout.item_category))
   }

   override fun getItemCount() = categories.size

   override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
      holder.bind(categories[position])
   }

   class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {

      /**
       * This view context starts activities, while image loading uses AppUtils.getContext()
       * instead.
       */
      private val context = view.context

      private val imageView = view.findViewById<AppCompatImageView>(R.id.ivCategory)

      private val nameView = view.findViewById<AppCompatTextView>(R.id.tvCategory)

      private val countView = view.findViewById<AppCompatTextView>(R.id.tvCount)

      fun bind(category: Category) {

         ImageLoader.with(AppUtils.getContext()).load(category.image).placeholder(R.drawable.ic_logo)
            .into(imageView)

         nameView.text = category.name

         // Holders are recycled, so the else branch must hide a count left visible by an earlier
         // binding; for example, a count of 0 hides the view and a count of 5 shows "5".
         if (category.count > 0) {
            countView.text = category.count.toString()
            countView.showView()
         } else countView.hideView()

         // Set again on every bind so the lambda captures this row's current category, not the one
         // a recycled holder showed before.
         itemView.setOnClickListener {
            // The key "Category" must match the getParcelableExtra call in CategoryActivity, which
            // throws if the extra is missing.
            context.startActivity(context.intentFor<CategoryActivity>(Pair("Category", category)))
         }
      }
   }
}
