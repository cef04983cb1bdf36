/*
 * Shows offer products in a paged two-column grid, with a price header for the stored country.
 * onCreate calls loadFirstPage, which fetches page `page`. On a first load, or when no list exists
 * yet, bindData builds the adapter and a NoPaginate paginator; on a swipe refresh it only replaces
 * the adapter's items. The paginator's load-more callback runs loadNextPage, which appends the
 * next page. `page` is shared by all of these: refresh resets it to 1, and loadNextPage raises it
 * before the request and lowers it again on failure.
 */
package com.spark.debla.features.offers

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import app.drawer.BaseDrawerActivity
import app.network.api.RequestHelper
import app.storage.AppPreferences
import com.spark.debla.R
import com.spark.debla.data.network.models.response.offers.Data
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.g.ErrorLoadMoreDelegate
import com.spark.debla.utilities.g.LoadMoreDelegate
import kotlinx.android.synthetic.main.activity_offers.*
import ru.alexbykov.nopaginate.paginate.NoPaginate

class OffersActivity : BaseDrawerActivity() {
    private var page: Int = 1
    private lateinit var adapter: OffersAdapter
    private lateinit var paginate: NoPaginate

    private fun bindData(data: Data) {
        // An empty first page builds neither adapter nor paginator; instead the error view offers
        // a retry that reloads.
        if (data.products.products.isEmpty()) {
            showError(
                R.drawable.ic_no_data,
                getString(R.string.offers_no_offers)
            ) {
                loadFirstPage()
            }
            return
        }
        // showHeader runs for every price entry whose countryId matches the stored country's id,
        // so several matches would each call it.
        for (price in data.prices) {
            if (price.countryId == AppPreferences.country?.id) showHeader(price.prices)
        }

        rvOffers.layoutManager = GridLayoutManager(this@OffersActivity, 2)
        adapter = OffersAdapter(data.products.products.toMutableList())
        rvOffers.adapter = adapter
        // The end is reached when the current page equals lastPage, so page 1 with lastPage 1
        // turns load-more off at once.
        setupPaginator(page == data.products.lastPage)
    }

    private fun setupPaginator(hasReachedEnd: Boolean) {
        // bindData creates a new paginator every time it runs, for example after a retry that
        // follows an empty page.
        paginate = NoPaginate.with(rvOffers)
            .apply {
                setOnLoadMoreListener { loadNextPage() }
                setLoadingTriggerThreshold(2)
                setCustomErrorItem(ErrorLoadMoreDelegate())
                setCustomLoadingItem(LoadMoreDelegate())
            }.build()
        paginate.showError(false)
        paginate.setNoMoreItems(hasReachedEnd)
    }

    private fun loadFirstPage() {
        // During a swipe refresh the swipe spinner already shows progress, so the full-screen
        // loader is skipped.
        if (!swipe.isRefreshing) showLoading()
        RequestHelper.ApiCallHelper.fetchOffers(page.toString(), {
            // A refresh before any list was built (the first load failed or was empty) builds it.
            if (!swipe.isRefreshing || !::adapter.isInitialized) {
                swipe.isRefreshing = false
                dismissLoading()
                if (it != null) {
                    llError.hideView()
                    bindData(it.data)
                } else showError(
                    R.drawable.ic_no_data,
                    getString(R.string.common_no_data)
                ) {
                    loadFirstPage()
                }
            } else {
                // Refresh of an existing list: the items are replaced in place and the end flag is
                // recomputed. A null response keeps the old items.
                swipe.isRefreshing = false
                if (it != null) {
                    adapter.replaceItems(it.data.products.products.toMutableList())
                    paginate.setNoMoreItems(page == it.data.products.lastPage)
                }
            }
        }, { t: Throwable ->
            if (!swipe.isRefreshing) {
                dismissLoading()
                showError(R.drawable.ic_connection, throwable = t) {
                    loadFirstPage()
                }
            } else swipe.isRefreshing = false
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_offers)
        populateMenu(AppPreferences.extraPages)
        loadFirstPage()
        swipe.setOnRefreshListener {
            // Without this reset, a refresh would fetch whichever page was loaded last instead of
            // page 1.
            page = 1
            loadFirstPage()
        }
    }

    override fun isDrawerEnabled(): Boolean {
        return true
    }

    override fun isToolbarVisible(): Boolean {
        return true
    }

    private fun loadNextPage() {
        paginate.showLoading(true)
        paginate.showError(false)
        // The pre-increment changes `page` before the request, so from page 1 this asks for "2"
        // and `page` becomes 2.
        RequestHelper.ApiCallHelper.fetchOffers((++page).toString(), {
            paginate.showLoading(false)
            if (it != null) {
                adapter.addItems(it.data.products.products)

                if (page == it.data.products.lastPage) paginate.setNoMoreItems(true)
            } else {
                // Rolling back lets a retry from the error item request the same page again.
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
