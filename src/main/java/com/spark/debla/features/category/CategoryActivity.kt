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

class CategoryActivity : BaseDrawerActivity() {

   private lateinit var category: Category

   private var page = 1

   private lateinit var paginate: m.a.a.f.a

   private lateinit var adapter: ProductsAdapter

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)
      setContentView(R.layout.activity_category)

      // This throws if the activity is started without a Category under the key "Category".
      category = intent.getParcelableExtra("Category")!!

      setupDrawer()

      loadProducts()

      swipe.setOnRefreshListener {
         // Resetting to 1 makes the refresh fetch the first page. The response then replaces the
         // list rather than being appended.
         page = 1
         loadProducts()
      }
   }

   override fun isDrawerEnabled() = false

   override fun isToolbarVisible() = true

   private fun loadProducts() {

      if (!swipe.isRefreshing)
         showLoading()

      // swipe.isRefreshing chooses the path. A pull-to-refresh swaps the items in the existing
      // adapter without the loader. Otherwise the whole screen is rebuilt.
      RequestHelper.fetchCategory(category.id, page.toString(), { rsm ->
         if (!swipe.isRefreshing) {
            dismissLoading()
            if (rsm != null) {
               hideView(llError)
               showProducts(rsm.data)
            } else
               showStatus(R.drawable.ic_no_data, getString(R.string.common_no_data)) {
                  loadProducts()
               }
         } else {
            swipe.isRefreshing = false
            if (rsm != null)
               adapter.replaceProducts(rsm.data.products.products.toMutableList())
         }
      }, { e ->
         if (!swipe.isRefreshing) {
            dismissLoading()
            showStatus(R.drawable.ic_connection, throwable = e) {
               loadProducts()
            }
         } else
            swipe.isRefreshing = false
      })
   }


   private fun showProducts(data: Data) {
      if (data.products.products.isEmpty()) {
         showStatus(R.drawable.ic_no_data, getString(R.string.cat_no_products)) {
            loadProducts()
         }
         return
      }

      // Show the prices that belong to the selected country
      data.prices.forEach { price ->
         val countryId = price.countryId
         val country = AppPreferences.getCountry()
         if (country != null && countryId == country.id)
            showPrices(price.prices)
      }
      rvProducts.layoutManager = GridLayoutManager(this, 2)
      adapter = ProductsAdapter(data.products.products.toMutableList())
      rvProducts.adapter = adapter

      // The argument is true when the first page is also the last. For example, a lastPage of 1
      // gives true on the first load.
      setupPagination(page == data.products.lastPage)
   }

   private fun setupPagination(last: Boolean) {
      val builder = m.a.a.f.a.p(rvProducts)
      builder.e(object : m.a.a.d.b {
         override fun a() {
            loadNextPage()
         }
      })
      builder.d(2)
      builder.b(ErrorLoadMoreDelegate())
      builder.c(LoadMoreDelegate())
      paginate = builder.a()
      paginate.n(false)
      paginate.k(last)
   }

   private fun loadNextPage() {
      paginate.o(true)
      paginate.n(false)
      // The page is incremented before the request so the call asks for the next page. Both
      // failure paths decrement it, so a retry requests the same page again. For example, page 2
      // requests 3, and a failure sets it back to 2.
      RequestHelper.fetchCategory(category.id, (++page).toString(), { rsm ->
         paginate.o(false)
         if (rsm != null) {
            adapter.appendProducts(rsm.data.products.products)
            // Paging stops when the page just loaded equals the lastPage in the response.
            if (page == rsm.data.products.lastPage) {
               paginate.k(true)
            }
         } else {
            page--
            paginate.n(true)
         }
      }, {
         page--
         paginate.o(false)
         paginate.n(true)
      })
   }
}
