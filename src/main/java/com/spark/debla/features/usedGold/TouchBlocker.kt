/*
 * Returning true marks each event as handled, so a view using this listener never runs its own
 * touch handling.
 */
package com.spark.debla.features.usedGold

import android.view.MotionEvent
import android.view.View

// Consumes every touch event.
internal object TouchBlocker : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        return true
    }
}
