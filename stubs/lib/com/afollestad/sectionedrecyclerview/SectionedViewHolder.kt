// Stand-in for sectioned-recyclerview (com.afollestad:sectioned-recyclerview) on AndroidX: the holder type,
// written from the app's callers.
package com.afollestad.sectionedrecyclerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Empty here; the library's holder also offers isHeader, isFooter and getRelativePosition.
 */
abstract class SectionedViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
