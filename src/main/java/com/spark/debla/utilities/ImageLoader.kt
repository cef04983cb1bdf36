/*
 * Hands out Glide request managers bound to the given context's lifecycle.
 */
package com.spark.debla.utilities

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

object ImageLoader {
    fun with(context: Context): RequestManager = Glide.with(context)
}
