// Stand-in for NoPaginate (ru.alexbykov:nopaginate): wraps a RecyclerView's adapter, appends a loading or error row
// and asks for the next page when the list is scrolled near its end. Written from the app's callers.
package ru.alexbykov.nopaginate.paginate

import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ru.alexbykov.nopaginate.callback.OnLoadMoreListener
import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem
import ru.alexbykov.nopaginate.item.LoadingItem
import java.util.WeakHashMap

class NoPaginate internal constructor(
        private val recyclerView: RecyclerView,
        private val onLoadMoreListener: OnLoadMoreListener?,
        private val loadingTriggerThreshold: Int,
        private val errorItem: ErrorItem,
        private val loadingItem: LoadingItem
) {
    private var isLoading = false
    private var isError = false
    private var noMoreItems = false

    @Suppress("UNCHECKED_CAST")
    private val innerAdapter = run {
        bound.remove(recyclerView)?.unbind()
        checkNotNull(recyclerView.adapter) { "Set the RecyclerView's adapter before NoPaginate.with" }
    } as RecyclerView.Adapter<RecyclerView.ViewHolder>
    private val wrapperAdapter = WrapperAdapter()
    private var gridLayoutManager: GridLayoutManager? = null
    private var innerSpanSizeLookup: GridLayoutManager.SpanSizeLookup? = null

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            runWhenIdle { checkLoadMore() }
        }
    }

    // a list whose end already shows after a layout (a short page, a refreshed list) asks for more too
    private val layoutListener = android.view.View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
        recyclerView.post { if (bound[recyclerView] === this) checkLoadMore() }
    }

    private val innerObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() = wrapperAdapter.notifyDataSetChanged()

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) =
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount)

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) =
                wrapperAdapter.notifyItemRangeChanged(positionStart, itemCount, payload)

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) =
                wrapperAdapter.notifyItemRangeInserted(positionStart, itemCount)

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) =
                wrapperAdapter.notifyItemRangeRemoved(positionStart, itemCount)

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) =
                wrapperAdapter.notifyItemMoved(fromPosition, toPosition)
    }

    init {
        innerAdapter.registerAdapterDataObserver(innerObserver)
        (recyclerView.layoutManager as? GridLayoutManager)?.let { layoutManager ->
            val lookup = layoutManager.spanSizeLookup
            gridLayoutManager = layoutManager
            innerSpanSizeLookup = lookup
            layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int =
                        if (wrapperAdapter.isFooter(position)) layoutManager.spanCount else lookup.getSpanSize(position)
            }
        }
        recyclerView.adapter = wrapperAdapter
        recyclerView.addOnScrollListener(scrollListener)
        recyclerView.addOnLayoutChangeListener(layoutListener)
        bound[recyclerView] = this
    }

    fun showLoading(show: Boolean) = runWhenIdle { updateFooter(show, isError) }

    fun showError(show: Boolean) = runWhenIdle { updateFooter(isLoading, show) }

    fun setNoMoreItems(isNoMoreItems: Boolean) {
        noMoreItems = isNoMoreItems
    }

    /**
     * Private here and run only when NoPaginate is built again for the same RecyclerView; the
     * library's unbind is public, for the app to call itself.
     */
    private fun unbind() {
        recyclerView.removeOnScrollListener(scrollListener)
        recyclerView.removeOnLayoutChangeListener(layoutListener)
        innerAdapter.unregisterAdapterDataObserver(innerObserver)
        innerSpanSizeLookup?.let { gridLayoutManager?.spanSizeLookup = it }
        if (recyclerView.adapter === wrapperAdapter) recyclerView.adapter = innerAdapter
    }

    private fun footerType(): Int = when {
        isError -> TYPE_ERROR
        isLoading -> TYPE_LOADING
        else -> TYPE_NONE
    }

    private fun updateFooter(loading: Boolean, error: Boolean) {
        val before = footerType()
        isLoading = loading
        isError = error
        val after = footerType()
        if (before == after) return
        val position = innerAdapter.itemCount
        when {
            before == TYPE_NONE -> wrapperAdapter.notifyItemInserted(position)
            after == TYPE_NONE -> wrapperAdapter.notifyItemRemoved(position)
            else -> wrapperAdapter.notifyItemChanged(position)
        }
    }

    private fun runWhenIdle(action: () -> Unit) {
        if (recyclerView.isComputingLayout) recyclerView.post { action() } else action()
    }

    private fun checkLoadMore() {
        if (isLoading || isError || noMoreItems) return
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val lastVisible = layoutManager.findLastVisibleItemPosition()
        if (layoutManager.itemCount - 1 - lastVisible <= loadingTriggerThreshold) onLoadMoreListener?.onLoadMore()
    }

    private inner class WrapperAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        fun isFooter(position: Int): Boolean = footerType() != TYPE_NONE && position == innerAdapter.itemCount

        override fun getItemCount(): Int = innerAdapter.itemCount + if (footerType() == TYPE_NONE) 0 else 1

        override fun getItemViewType(position: Int): Int =
                if (isFooter(position)) footerType() else innerAdapter.getItemViewType(position)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = when (viewType) {
            TYPE_LOADING -> loadingItem.onCreateViewHolder(parent, viewType)
            TYPE_ERROR -> errorItem.onCreateViewHolder(parent, viewType)
            else -> innerAdapter.onCreateViewHolder(parent, viewType)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when {
                !isFooter(position) -> innerAdapter.onBindViewHolder(holder, position)
                footerType() == TYPE_LOADING -> loadingItem.onBindViewHolder(holder, position)
                else -> errorItem.onBindViewHolder(holder, position, OnRepeatListener { onLoadMoreListener?.onLoadMore() })
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
            if (isFooter(position)) onBindViewHolder(holder, position)
            else innerAdapter.onBindViewHolder(holder, position, payloads)
        }
    }

    companion object {
        private const val TYPE_NONE = Int.MIN_VALUE
        private const val TYPE_LOADING = Int.MAX_VALUE - 1
        private const val TYPE_ERROR = Int.MAX_VALUE - 2

        private val bound = WeakHashMap<RecyclerView, NoPaginate>()

        @JvmStatic
        fun with(recyclerView: RecyclerView): NoPaginateBuilder = NoPaginateBuilder(recyclerView)
    }
}
