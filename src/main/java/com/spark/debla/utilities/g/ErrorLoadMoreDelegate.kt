package com.spark.debla.utilities.g

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.RecyclerView
import com.spark.debla.R
import com.spark.debla.utilities.inflateView
import m.a.a.d.c
import m.a.a.e.d_2

/**
 * A delegate that represents an adapter view item that allows the user to retry loading more. This
 * view will be displayed when an error occurs while loading more items in the adapter.
 */
class ErrorLoadMoreDelegate : d_2 {

    /**
     * Tapping llError calls b() on the listener; a null holder, a missing llError or a null
     * listener makes the tap do nothing.
     */
    override fun b(viewHolder: RecyclerView.ViewHolder?, position: Int, listener: c?) {
        val errorView = viewHolder?.itemView?.findViewById<LinearLayoutCompat>(R.id.llError)

        errorView?.setOnClickListener(ErrorRetryClickListener(listener))
    }


    private class ErrorRetryClickListener(private val listener: c?) : View.OnClickListener {
        override fun onClick(view: View) {
            listener?.b()
        }
    }

    /**
     * Inflated without attaching, because RecyclerView attaches the holder view itself.
     */
    override fun a(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ErrorViewHolder(parent, parent.inflateView(R.layout.item_load_more_error))
    }

    private class ErrorViewHolder(parent: ViewGroup, view: View) :
        RecyclerView.ViewHolder(view)
}
