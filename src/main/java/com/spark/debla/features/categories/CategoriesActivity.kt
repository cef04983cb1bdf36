/*
 * Shows the store's categories as a two-column grid and reloads them from the server every time
 * the screen resumes. loadCategories starts the request. A successful response goes to
 * showCategories, which shows the header for the saved country's prices and attaches a new
 * CategoriesAdapter. A null response, an empty category list or a network failure ends in
 * showError, whose retry lambda runs loadCategories again.
 */
package com.spark.debla.features.categories

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.categories.Data
import com.spark.debla.utilities.hideView
import kotlinx.android.synthetic.main.activity_categories.*

class CategoriesActivity : BaseDrawerActivity() {

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_categories)
      populateMenu(AppPreferences.extraPages)
   }

   override fun isDrawerEnabled() = true

   override fun isToolbarVisible() = true

   // The load runs here rather than in onCreate, so it runs on first display and again on every
   // return to the screen, each time replacing the grid's adapter.
   override fun onResume() {
      super.onResume()
      loadCategories()
   }

   private fun loadCategories() {
      showLoading()
      RequestHelper.fetchCategories({ rsm ->
         dismissLoading()
         // A null response is treated as "no data" rather than as a connection error.
         if (rsm != null) {
            llError.hideView()
            showCategories(rsm.data)
         } else showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) {
            loadCategories()
         }
      }, { e ->
         dismissLoading()
         showError(R.drawable.ic_connection, throwable = e) {
            loadCategories()
         }
      })
   }

   private fun showCategories(data: Data) {
      if (data.categories.isEmpty()) {
         showError(R.drawable.ic_no_data, getString(R.string.cats_no_cat)) {
            loadCategories()
         }
         return
      }
      // Show the prices that belong to the selected country
      data.prices.forEach { price ->
         val countryId = price.countryId
         val country = AppPreferences.country
         // If no country is saved, no header is shown; if several price entries match, showHeader
         // is called once for each.
         if (country != null && countryId == country.id)
            showHeader(price.prices)
      }
      rvCategories.layoutManager = GridLayoutManager(this, 2)
      rvCategories.adapter = CategoriesAdapter(data.categories)
   }
}
