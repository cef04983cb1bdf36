/*
 * Draws a notification count badge near the top-right of its bounds. The badge is an outer ring
 * colour, a smaller red fill and centred white text. Calling setText updates both the text and the
 * visibility, then asks for a redraw. The text "0" hides the badge, and text longer than two
 * characters is drawn as "99+". Alpha and colour filters are ignored.
 */
package com.spark.debla.utilities.g

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.spark.debla.R
import kotlin.math.max

class BadgeDrawable(private val context: Context) : Drawable() {

    private val textPaint: Paint
    private val innerPaint: Paint
    private val outerPaint: Paint

    private val textBounds = Rect()

    private var text = ""
    /**
     * Starts false, so nothing is drawn until setText receives text other than "0".
     */
    private var visible = false

    init {
        // Size comes from a dimension resource, so it follows the device's scaling.
        val textSize = context.resources.getDimension(R.dimen._9ssp)

        innerPaint = Paint().apply {
            color = Color.RED
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        outerPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.red)
            isAntiAlias = true
            style = Paint.Style.FILL
        }

        textPaint = Paint().apply {
            color = Color.WHITE
            typeface = Typeface.DEFAULT
            textAlign = Paint.Align.CENTER
            this.textSize = textSize
            isAntiAlias = true
        }
    }

    fun setText(text: String) {
        this.text = text
        // Only "0" hides the badge, so an empty string still draws the circles.
        this.visible = !text.equals("0", true)
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        if (!visible) {
            return
        }

        val width = (bounds.right - bounds.left).toFloat()
        val height = (bounds.bottom - bounds.top).toFloat()

        // Position the badge in the top-right quadrant of the icon.

        /*Using Math.max rather than Math.min */
        val radius = (max(width, height) / 2) / 2
        // Example: for 48x48 bounds, radius = 48/2/2 = 12, centerX = 48 - 12 - 1 + 5 = 40 and
        // centerY = 12 - 5 = 7.
        var centerX = width - radius - 1 + 5
        var centerY = radius - 5
        if (text.length <= 2) {
            // toInt truncates the radii, so radius 12 gives an outer circle of 19 and an inner
            // circle of 17.
            canvas.drawCircle(centerX, centerY, (radius + 7.5).toInt().toFloat(), outerPaint)
            canvas.drawCircle(centerX, centerY, (radius + 5.5).toInt().toFloat(), innerPaint)
        } else {
            // Longer text gets circles one pixel wider on each radius.
            canvas.drawCircle(centerX, centerY, (radius + 8.5).toInt().toFloat(), outerPaint)
            canvas.drawCircle(centerX, centerY, (radius + 6.5).toInt().toFloat(), innerPaint)
        }

        // Draw badge count text inside the circle.
        textPaint.getTextBounds(text, 0, text.length, textBounds)
        val textHeight = (textBounds.bottom - textBounds.top).toFloat()
        // The baseline sits half the text height below the centre to centre it vertically, while
        // Align.CENTER handles the horizontal centring.
        val textY = centerY + textHeight / 2f
        // The height here is measured from the real text, not from "99+".
        if (text.length > 2){
            canvas.drawText("99+", centerX, textY, textPaint)
        }else{
            canvas.drawText(text, centerX, textY, textPaint)
        }
    }

    /**
     * Alpha and colour filters are ignored, so the badge always draws with its fixed paints.
     */
    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(cf: ColorFilter?) {}

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

}
