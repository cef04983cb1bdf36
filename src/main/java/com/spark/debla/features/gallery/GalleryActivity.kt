/*
 * Shows the gallery as a two-column grid loaded page by page, with pull-to-refresh and endless
 * scrolling. The first page comes from loadGallery, which builds the adapter and paginator through
 * showData. Later pages come from loadMore, which the paginator calls near the end of the list.
 * Both paths share the page counter, which loadMore rolls back when a page fails. onResume starts
 * each load from page 1.
 */
package com.spark.debla.features.gallery

import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import app.storage.AppPreferences
import app.network.api.RequestHelper
import app.drawer.BaseDrawerActivity
import com.spark.debla.R
import com.spark.debla.data.network.models.response.gallery.Data
import com.spark.debla.utilities.hideView
import com.spark.debla.utilities.g.ErrorLoadMoreDelegate
import com.spark.debla.utilities.g.LoadMoreDelegate
import kotlinx.android.synthetic.main.activity_gallery.*
import ru.alexbykov.nopaginate.paginate.NoPaginate

class GalleryActivity : BaseDrawerActivity() {

    private lateinit var paginator: NoPaginate
    private lateinit var adapter: GalleryAdapter
    /**
     * Pages are counted from 1. A pull-to-refresh or a return to the screen resets the count to 1,
     * and loadMore rolls it back when a page fails.
     */
    private var page = 1

    override fun isToolbarVisible() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)

        populateMenu(AppPreferences.extraPages)

        swipe.setOnRefreshListener {
            page = 1
            loadGallery()
        }
    }

    override fun isDrawerEnabled() = true

    // =============================================================================================
    // Load
    // =============================================================================================

    private fun loadGallery() {
        // During a pull-to-refresh the swipe spinner already shows progress, so the full loading
        // view is only used otherwise.
        if (!swipe.isRefreshing) showLoading()

        RequestHelper.fetchGallery(
            page,
            { rsm ->
                // A refresh before any list was built (the first load failed or was empty) builds it.
                if (!swipe.isRefreshing || !::adapter.isInitialized) {
                    // This path handles the first load, a retry and every onResume load that is
                    // not a refresh. It goes through showData, so the adapter and paginator are
                    // built again.
                    swipe.isRefreshing = false
                    dismissLoading()
                    if (rsm != null) {
                        llError.hideView()
                        showData(rsm.data)
                    } else showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) { loadGallery() }
                } else {
                    // A refresh with an existing list swaps the items in place. A null response
                    // leaves the old items on screen.
                    swipe.isRefreshing = false
                    if (rsm != null) {
                        adapter.replaceItems(rsm.data.gallery.items.toMutableList())
                        // For example, with page 1 and lastPage 1, the paginator stops asking for
                        // more. With lastPage 3, scrolling is enabled again.
                        paginator.setNoMoreItems(page == rsm.data.gallery.lastPage)
                    }
                }
            },
            { e ->
                if (!swipe.isRefreshing) {
                    dismissLoading()
                    showError(R.drawable.ic_connection, throwable = e) { loadGallery() }
                } else swipe.isRefreshing = false
            })
    }

    /**
     * The counter is incremented before the request. Each failure path decrements it again, so the
     * next attempt asks for the same page. For example, page 2 fails, page returns to 1, and the
     * retry requests 2 again.
     */
    private fun loadMore() {
        paginator.showLoading(true)
        paginator.showError(false)

        RequestHelper.fetchGallery(
            ++page,
            { rsm ->
                paginator.showLoading(false)
                if (rsm != null) {
                    adapter.addItems(rsm.data.gallery.items)
                    // The end is only flagged when the page just loaded equals lastPage. Otherwise
                    // the paginator keeps triggering loadMore.
                    if (page == rsm.data.gallery.lastPage) paginator.setNoMoreItems(true)
                } else {
                    page--
                    paginator.showError(true)
                }
            },
            { e ->
                page--
                paginator.showLoading(false)
                paginator.showError(true)
            })
    }

    // =============================================================================================
    // Show
    // =============================================================================================

    private fun showData(data: Data) {
        // An empty first page shows the no-data view instead of an empty grid, and no paginator is
        // created.
        if (data.gallery.items.isEmpty()) {
            showError(R.drawable.ic_no_data, getString(R.string.common_no_data)) { loadGallery() }
            return
        }

        rvGallery.layoutManager = GridLayoutManager(this, 2)

        // The adapter gets its own mutable copy, which addItems and replaceItems later change.
        adapter = GalleryAdapter(data.gallery.items.toMutableList())
        rvGallery.adapter = adapter
        // If the first page is already the last one, the paginator starts in the no-more-items
        // state.
        setupPaginator(data.gallery.lastPage == page)
    }

    private fun setupPaginator(hasReachedEnd: Boolean) {
        val builder = NoPaginate.with(rvGallery)
        builder.setOnLoadMoreListener { loadMore() }
        // Passes a threshold of 2 items to the library for triggering loadMore as the list nears
        // its end.
        builder.setLoadingTriggerThreshold(2)
        builder.setCustomErrorItem(ErrorLoadMoreDelegate())
        builder.setCustomLoadingItem(LoadMoreDelegate())
        paginator = builder.build()

        paginator.showError(false)
        // Clears any error item from a previous paginator state before setting the end flag.
        paginator.setNoMoreItems(hasReachedEnd)
    }

    // =============================================================================================
    // Life cycle
    // =============================================================================================

    override fun onResume() {
        super.onResume()
        // Runs every time the screen becomes visible, including on return from the image or video
        // viewer, and loads the list again from the first page.
        page = 1
        // onResume also follows onCreate, so this call is the screen's first load.
        loadGallery()
    }
}
