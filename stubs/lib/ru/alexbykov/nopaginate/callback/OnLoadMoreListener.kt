// Stand-in for NoPaginate (ru.alexbykov:nopaginate): the load-more callback, written from the app's callers.
package ru.alexbykov.nopaginate.callback

fun interface OnLoadMoreListener {
    fun onLoadMore()
}
