/*
 * Drives the home screen: each resume and each pull-to-refresh reloads the home data from page 1
 * and rebuilds a horizontal category strip and a two-column product grid from it. The page field
 * links the first load to the pagination. A successful load advances it, then NoPaginate's
 * load-more callback runs loadNextPage, which requests that page and appends its products to the
 * same ProductAdapter. Whether the swipe is refreshing decides between the loading dialog and the
 * swipe spinner, and whether a failure shows an error screen.
 */
package com.spark.debla.features.home

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.drawer.BaseDrawerActivity
import app.network.api.RequestHelper
import app.storage.AppPreferences
import com.spark.debla.R
import com.spark.debla.data.network.models.response.home.Category
import com.spark.debla.data.network.models.response.home.Data
import com.spark.debla.data.network.models.response.home.ProductPaginate
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.g.ErrorLoadMoreDelegate
import com.spark.debla.utilities.g.LoadMoreDelegate
import kotlinx.android.synthetic.main.activity_main.*
import ru.alexbykov.nopaginate.paginate.NoPaginate

class HomeActivity : BaseDrawerActivity() {

    /**
     * Next page to request; reset to 1 before every full reload and advanced only after a response
     * that is not null.
     */
    private var page = 1
    private lateinit var paginate: NoPaginate
    private lateinit var homeProductsAdapter: ProductAdapter

    /**
     * Activity LifeCycle
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Dynamic pages are requested once per creation. A null response or a failure falls back
        // to the pages stored from the last answer.
        loadDynamicPages()

        swipe.setOnRefreshListener {
            page = 1
            loadHomeData()
        }
    }

    /**
     * Reloading here means each return to the screen redraws it from page 1, including the first
     * start right after onCreate.
     */
    override fun onResume() {
        super.onResume()
        page = 1
        loadHomeData()
    }

    /**
     * Overrides
     */
    override fun isDrawerEnabled() = true

    override fun isToolbarVisible() = true

    /**
     * Internal Functions
     */
    private fun loadDynamicPages() {
        RequestHelper.ApiCallHelper.fetchDynamicPages({ rsm ->
            if (rsm != null)
                populateMenu(rsm.data.pages)
            else
                populateMenu(AppPreferences.extraPages)
        }, {
            populateMenu(AppPreferences.extraPages)
        })
    }

    private fun loadHomeData() {
        // During a pull-to-refresh the swipe spinner is already showing, so the loading dialog is
        // shown only for other loads.
        when (swipe.isRefreshing) {
            false -> showLoading()
            else -> { }
        }
        RequestHelper.ApiCallHelper.fetchHome(page, { rsm ->
            when (swipe.isRefreshing) {
                false -> dismissLoading()
                else -> swipe.isRefreshing = false
            }
            // After the first page is shown, page becomes 2, which is the page loadNextPage asks
            // for first.
            if (rsm != null) {
                llError.hideView()
                showHomeData(rsm.data)
                page++
            } else {
                showError(
                    R.drawable.ic_no_data,
                    getString(R.string.common_no_data)
                ) {
                    loadHomeData()
                }
            }
        }, {
            // A failed pull-to-refresh only stops the spinner and keeps the current content on
            // screen; other failures show the connection error with a retry.
            when (swipe.isRefreshing) {
                false -> {
                    dismissLoading()
                    showError(
                        R.drawable.ic_connection,
                        throwable = it
                    ) { loadHomeData() }
                }
                else -> swipe.isRefreshing = false
            }
        })
    }

    private fun loadNextPage() {
        paginate.showError(false)
        paginate.showLoading(true)
        RequestHelper.ApiCallHelper.refreshHome(page, { rsm ->
            paginate.showLoading(false)
            if (rsm != null && rsm.data?.product != null) {
                val productPaginate = rsm.data.product
                // page still holds the number just requested here, so with lastPage 3 the response
                // to page 3 ends paging.
                if (page == productPaginate.lastPage)
                    paginate.setNoMoreItems(true)
                if (productPaginate.products.isNotEmpty())
                    homeProductsAdapter.addProducts(productPaginate.products)
                // page advances past an empty page too, so paging goes on with the next one.
                page++
                paginate.showError(false)
            } else
                // A null response shows the retry row, which asks for the same page again.
                paginate.showError(true)
        }, {
            paginate.showLoading(false)
            paginate.showError(true)
        })
    }

    private fun setupPaginate(productPaginate: ProductPaginate) {
        paginate = NoPaginate.with(rvProducts)
            .setOnLoadMoreListener {
                loadNextPage()
            }
            .setLoadingTriggerThreshold(5)
            .setCustomLoadingItem(LoadMoreDelegate())
            .setCustomErrorItem(ErrorLoadMoreDelegate())
            .build()
        paginate.showError(false)
        // This runs before page is advanced, so page is the one just loaded: if page 1 is also the
        // last page, paging is marked finished at once.
        paginate.setNoMoreItems(productPaginate.lastPage == page)
    }

    private fun setupProducts(productPaginate: ProductPaginate) {
        val products = productPaginate.products
        // ProductAdapter keeps this list and later appends pages into it; every full reload
        // replaces both the adapter and the NoPaginate instance.
        homeProductsAdapter = ProductAdapter(products)
        rvProducts.layoutManager = GridLayoutManager(this, 2)
        rvProducts.adapter = homeProductsAdapter
        setupPaginate(productPaginate)
    }

    private fun showHomeData(data: Data) {
        dismissLoading()
        showHeader()
        // products
        setupProducts(data.product)
        // categories
        rvCategories.layoutManager =
            LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        val categories = data.categoriesNew.toMutableList()
        // an entry with id 0 is shown as the offers item
        categories.add(0, Category(0, "", "", 0))
        rvCategories.adapter = CategoryAdapter(categories)
    }
}
