// Stand-in for NoPaginate (ru.alexbykov:nopaginate): the loading row, written from the app's callers.
package ru.alexbykov.nopaginate.item

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface LoadingItem {
    fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int)
}
