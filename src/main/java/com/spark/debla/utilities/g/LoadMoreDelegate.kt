package com.spark.debla.utilities.g

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.utilities.inflateView
import ru.alexbykov.nopaginate.item.LoadingItem

/**
 * A delegate that represents an adapter view item indicating that more items are loading in the adapter.
 */
class LoadMoreDelegate : LoadingItem {

    /**
     * Nothing to bind, since the loading row looks the same at every position.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
    }

    /**
     * Inflated without attaching, because RecyclerView attaches it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return LoadMoreViewHolder(parent, parent.inflateView(R.layout.item_load_more))
    }

    private class LoadMoreViewHolder(parent: ViewGroup, view: View) :
        RecyclerView.ViewHolder(view)
}
