// Stand-in for sectioned-recyclerview (com.afollestad:sectioned-recyclerview) on AndroidX: an adapter of sections,
// each a header, its items and, when footers are shown, a footer. Written from the app's callers.
package com.afollestad.sectionedrecyclerview

import androidx.recyclerview.widget.RecyclerView

abstract class SectionedRecyclerViewAdapter<VH : SectionedViewHolder> : RecyclerView.Adapter<VH>() {
    private var showFooters = false

    abstract fun getSectionCount(): Int

    abstract fun getItemCount(section: Int): Int

    abstract fun onBindHeaderViewHolder(holder: VH?, section: Int, expanded: Boolean)

    abstract fun onBindFooterViewHolder(holder: VH?, section: Int)

    abstract fun onBindViewHolder(holder: VH?, section: Int, relativePosition: Int, absolutePosition: Int)

    fun shouldShowFooters(show: Boolean) {
        showFooters = show
        notifyDataSetChanged()
    }

    /** The section of a flat position and the position inside it: -1 for the header, getItemCount(section) for the footer. */
    private fun coordOf(position: Int): Pair<Int, Int> {
        var start = 0
        for (section in 0 until getSectionCount()) {
            val size = 1 + getItemCount(section) + if (showFooters) 1 else 0
            if (position < start + size) return section to position - start - 1
            start += size
        }
        throw IndexOutOfBoundsException("Position $position, item count $itemCount")
    }

    final override fun getItemCount(): Int {
        var count = 0
        for (section in 0 until getSectionCount()) count += 1 + getItemCount(section) + if (showFooters) 1 else 0
        return count
    }

    override fun getItemViewType(position: Int): Int {
        val (section, relativePosition) = coordOf(position)
        return when (relativePosition) {
            -1 -> VIEW_TYPE_HEADER
            getItemCount(section) -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_ITEM
        }
    }

    final override fun onBindViewHolder(holder: VH, position: Int) {
        val (section, relativePosition) = coordOf(position)
        when (relativePosition) {
            -1 -> onBindHeaderViewHolder(holder, section, true)
            getItemCount(section) -> onBindFooterViewHolder(holder, section)
            else -> onBindViewHolder(holder, section, relativePosition, position)
        }
    }

    companion object {
        const val VIEW_TYPE_FOOTER = -3
        const val VIEW_TYPE_HEADER = -2
        const val VIEW_TYPE_ITEM = -1
    }
}
