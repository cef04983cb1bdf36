/*
 * Generic ArrayAdapter base for spinners with a trailing hint item.
 */
package com.spark.debla.utilities.g

import android.content.Context
import android.widget.ArrayAdapter
import androidx.annotation.LayoutRes

/**
 * Spinner adapter whose last item is a hint: it is left out of the count, so it is shown only
 * while selected and never listed in the drop-down.
 */
open class BaseSpinnerAdapter<T>(context: Context, @LayoutRes resource: Int, objects: MutableList<T>) :
    ArrayAdapter<T>(context, resource, objects) {

    /**
     * With [A, B, hint] the count is 2, so A and B are listed, while setSelection(2) still shows
     * the hint.
     */
    override fun getCount(): Int = super.getCount() - 1
}
