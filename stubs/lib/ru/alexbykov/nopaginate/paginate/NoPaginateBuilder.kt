// Stand-in for NoPaginate (ru.alexbykov:nopaginate): the builder from NoPaginate.with, written from the app's callers.
package ru.alexbykov.nopaginate.paginate

import androidx.recyclerview.widget.RecyclerView
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem

class NoPaginateBuilder internal constructor(private val recyclerView: RecyclerView) {
    private var onLoadMoreListener: OnLoadMoreListener? = null
    private var loadingTriggerThreshold = 0
    private var errorItem: ErrorItem? = null
    private var loadingItem: LoadingItem? = null

    fun setOnLoadMoreListener(onLoadMoreListener: OnLoadMoreListener): NoPaginateBuilder {
        this.onLoadMoreListener = onLoadMoreListener
        return this
    }

    fun setLoadingTriggerThreshold(loadingTriggerThreshold: Int): NoPaginateBuilder {
        this.loadingTriggerThreshold = loadingTriggerThreshold
        return this
    }

    fun setCustomErrorItem(errorItem: ErrorItem): NoPaginateBuilder {
        this.errorItem = errorItem
        return this
    }

    fun setCustomLoadingItem(loadingItem: LoadingItem): NoPaginateBuilder {
        this.loadingItem = loadingItem
        return this
    }

    /**
     * Throws unless both custom rows were set, where the library falls back to its default loading
     * and error rows.
     */
    fun build(): NoPaginate = NoPaginate(
            recyclerView,
            onLoadMoreListener,
            loadingTriggerThreshold,
            checkNotNull(errorItem) { "setCustomErrorItem was not called" },
            checkNotNull(loadingItem) { "setCustomLoadingItem was not called" })
}
