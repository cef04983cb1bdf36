/*
 * Shows one image full screen so it can be zoomed. The required "URL" extra is loaded through
 * ImageLoader into a custom target, and the drawable it returns is converted to a bitmap and given
 * to the subsampling view. Both opening and finishing play the slide animations, and the close
 * button finishes the activity. The toolbar and drawer are turned off.
 */
package com.spark.debla.features.zoomableImage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import app.drawer.BaseDrawerActivity
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.davemorrissey.labs.subscaleview.ImageSource
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.spark.debla.R
import com.spark.debla.utilities.ImageLoader
import java.util.HashMap

class ZoomableImageActivity : BaseDrawerActivity() {
    
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zoomable_image)
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
        val imageUrl = intent.getStringExtra("URL")!!
        
        ImageLoader.with(applicationContext).load(imageUrl).into(object : CustomTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                (findCachedView(R.id.ivImg) as SubsamplingScaleImageView)
                    .setImage(ImageSource.bitmap(convertToBitmap(resource)))
            }

            // Does nothing, so the view keeps the bitmap it was already given.
            override fun onLoadCleared(placeholder: Drawable?) {
            }

        })
    
        (findCachedView(R.id.btnClose) as LinearLayoutCompat).setOnClickListener { finish() }
    }

    /**
     * Returns the drawable's own bitmap when it has one. Otherwise it draws the drawable onto a
     * new ARGB_8888 bitmap of its intrinsic size. A drawable without a positive width or height
     * gets a 1 by 1 bitmap.
     */
    private fun convertToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable) {
            if (drawable.bitmap != null) {
                return drawable.bitmap
            }
        }
        val bitmap: Bitmap = if (drawable.intrinsicWidth <= 0 || drawable.intrinsicHeight <= 0) Bitmap.createBitmap(
            1, 1,
            Bitmap.Config.ARGB_8888
        ) else Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight, Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap it is
        // drawn into.
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }

    override fun isToolbarVisible(): Boolean = false

    override fun isDrawerEnabled(): Boolean = false

    override fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Applying the transition here means every exit, whether from the close button or from back,
     * plays the slide animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down)
    }
}
