/*
 * Gives global access to the application context through App, and writes a count into the badge
 * layer of a LayerDrawable, creating a BadgeDrawable when that layer is not one.
 */
package com.spark.debla.application

import android.content.Context
import android.graphics.drawable.LayerDrawable

import com.spark.debla.R
import com.spark.debla.utilities.g.BadgeDrawable

class AppUtils {

    companion object ContextHelper {

        fun getContext(): Context {
            return App.getInstance().applicationContext
        }

        fun updateBadge(
            context: Context,
            drawable: LayerDrawable,
            count: Int?,
        ) {
            // Reuse the badge layer when it is already a BadgeDrawable
            val target =
                drawable.findDrawableByLayerId(
                    R.id.icBadge) as? BadgeDrawable ?: BadgeDrawable(context)
            // A null count is shown as "0".
            target.setText(
                count?.toString() ?: "0")
            drawable.let {
                // mutate keeps the layer swap from reaching other drawables that share this
                // constant state.
                it.mutate()
                it.setDrawableByLayerId(R.id.icBadge, target)
            }

        }

    }


}
