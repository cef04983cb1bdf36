/*
 * Shows one category's products in a two-column grid with pull-to-refresh and endless paging. The
 * category comes from the "Category" extra and must be read before any request, because every
 * request uses its id. loadProducts handles the first load, retries and refreshes. When NoPaginate
 * asks for more, loadNextPage fetches the next page and appends it. The state they share is page,
 * plus adapter and paginate, which showProducts creates only after a first non-empty page arrives.
 */
package com.spark.debla.features.category

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import app.network.api.RequestHelper
import app.storage.AppPreferences
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.category.Data
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.g.ErrorLoadMoreDelegate
import com.spark.debla.utilities.g.LoadMoreDelegate
import kotlinx.android.synthetic.main.activity_category.*
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener
import ru.alexbykov.nopaginate.paginate.NoPaginate

class CategoryActivity : BaseDrawerActivity() {

   /**
    * Read once in onCreate; a missing extra makes the !! throw before anything loads.
    */
   private lateinit var category: Category

   /**
    * The 1-based number of the last page shown. loadNextPage increments it before requesting and
    * decrements it on failure, so it never runs ahead of the data.
    */
   private var page = 1

   private lateinit var paginate: NoPaginate

   private lateinit var adapter: ProductsAdapter

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_category)

      category = intent.getParcelableExtra("Category")!!

      showBackArrow()

      loadProducts()

      swipe.setOnRefreshListener {
         // A refresh always returns to page 1. For example, after pages 1–3 were viewed, the list
         // shrinks to page 1 and paging resumes from page 2.
         page = 1
         loadProducts()
      }
   }

   override fun isDrawerEnabled() = false

   override fun isToolbarVisible() = true

   private fun loadProducts() {

      // During a refresh the swipe spinner already shows progress, so the full-screen loader is
      // skipped.
      if (!swipe.isRefreshing)
         showLoading()

      // swipe.isRefreshing chooses the path. A pull-to-refresh swaps the items in the existing
      // adapter without the loader. Otherwise, or when no list was built yet (the first load
      // failed or was empty), the whole screen is rebuilt.
      RequestHelper.fetchCategory(category.id, page.toString(), { rsm ->
         if (!swipe.isRefreshing || !::adapter.isInitialized) {
            swipe.isRefreshing = false
            dismissLoading()
            if (rsm != null) {
               llError.hideView()
               showProducts(rsm.data)
            } else
               showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) {
                  loadProducts()
               }
         } else {
            swipe.isRefreshing = false
            if (rsm != null) {
               // In this branch a null response leaves the current list untouched and shows no
               // error.
               adapter.replaceProducts(rsm.data.products.products.toMutableList())
               // Needed in both directions: paging stopped earlier by setNoMoreItems(true) is
               // switched back on unless page 1 is also the last page.
               paginate.setNoMoreItems(page == rsm.data.products.lastPage)
            }
         }
      }, { e ->
         if (!swipe.isRefreshing) {
            // Only a failure outside a refresh replaces the screen with the error view; a failed
            // refresh just stops the spinner and keeps the list.
            dismissLoading()
            showError(R.drawable.ic_connection, throwable = e) {
               loadProducts()
            }
         } else
            swipe.isRefreshing = false
      })
   }


   private fun showProducts(data: Data) {
      // The adapter stays uninitialized here, so a later pull-to-refresh takes the full rebuild
      // path.
      if (data.products.products.isEmpty()) {
         showError(R.drawable.ic_no_data, getString(R.string.cat_no_products)) {
            loadProducts()
         }
         return
      }

      // Show the prices that belong to the selected country
      data.prices.forEach { price ->
         val countryId = price.countryId
         val country = AppPreferences.country
         if (country != null && countryId == country.id)
            showHeader(price.prices)
      }
      rvProducts.layoutManager = GridLayoutManager(this, 2)
      adapter = ProductsAdapter(data.products.products.toMutableList())
      rvProducts.adapter = adapter

      // For example, a category whose lastPage is 1 passes last = true, so no more pages are
      // requested.
      setupPagination(page == data.products.lastPage)
   }

   private fun setupPagination(last: Boolean) {
      val builder = NoPaginate.with(rvProducts)
      builder.setOnLoadMoreListener(object : OnLoadMoreListener {
         override fun onLoadMore() {
            loadNextPage()
         }
      })
      builder.setLoadingTriggerThreshold(2)
      builder.setCustomErrorItem(ErrorLoadMoreDelegate())
      builder.setCustomLoadingItem(LoadMoreDelegate())
      // A full rebuild, such as a retry after an error, builds a new NoPaginate on the same
      // RecyclerView each time.
      paginate = builder.build()
      paginate.showError(false)
      paginate.setNoMoreItems(last)
   }

   private fun loadNextPage() {
      paginate.showLoading(true)
      paginate.showError(false)
      // Starting from page 1, this requests "2". If that request fails, page returns to 1, so the
      // next attempt asks for "2" again.
      RequestHelper.fetchCategory(category.id, (++page).toString(), { rsm ->
         paginate.showLoading(false)
         if (rsm != null) {
            adapter.appendProducts(rsm.data.products.products)
            // For example, with lastPage 3, after page 3 is appended, further load-more triggers
            // stop.
            if (page == rsm.data.products.lastPage) {
               paginate.setNoMoreItems(true)
            }
         } else {
            page--
            paginate.showError(true)
         }
      }, {
         page--
         paginate.showLoading(false)
         paginate.showError(true)
      })
   }
}
