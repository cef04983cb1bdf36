// Stand-in for AVLoadingIndicatorView (com.wang.avi): a plain loading view drawing a grey filled circle,
// written from the app's callers.
package com.wang.avi

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class AVLoadingIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.GRAY }

    /**
     * Draws a still grey circle and ignores indicator attributes, where the library animates the
     * chosen indicator.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val width = width - paddingLeft - paddingRight
        val height = height - paddingTop - paddingBottom
        canvas.drawCircle(paddingLeft + width / 2f, paddingTop + height / 2f, minOf(width, height) / 2f, paint)
    }
}
