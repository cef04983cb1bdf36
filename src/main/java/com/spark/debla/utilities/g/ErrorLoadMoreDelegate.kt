package com.spark.debla.utilities.g

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.utilities.inflateView
import ru.alexbykov.nopaginate.callback.OnRepeatListener
import ru.alexbykov.nopaginate.item.ErrorItem

/**
 * A delegate that represents an adapter view item that allows the user to retry loading more. This
 * view will be displayed when an error occurs while loading more items in the adapter.
 */
class ErrorLoadMoreDelegate : ErrorItem {

    /**
     * Tapping llError calls onClickRepeat() on the listener; a null holder, a missing llError or a null
     * listener makes the tap do nothing.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int, listener: OnRepeatListener?) {
        val errorView = viewHolder?.itemView?.findViewById<LinearLayoutCompat>(R.id.llError)

        errorView?.setOnClickListener(ErrorRetryClickListener(listener))
    }


    private class ErrorRetryClickListener(private val listener: OnRepeatListener?) : View.OnClickListener {
        override fun onClick(view: View) {
            listener?.onClickRepeat()
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the holder view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ErrorViewHolder(parent, parent.inflateView(R.layout.item_load_more_error))
    }

    private class ErrorViewHolder(parent: ViewGroup, view: View) :
        RecyclerView.ViewHolder(view)
}
