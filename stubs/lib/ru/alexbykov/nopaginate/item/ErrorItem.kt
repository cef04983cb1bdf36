// Stand-in for NoPaginate (ru.alexbykov:nopaginate): the error row, written from the app's callers.
package ru.alexbykov.nopaginate.item

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import ru.alexbykov.nopaginate.callback.OnRepeatListener

interface ErrorItem {
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int, repeatListener: OnRepeatListener?)
}
