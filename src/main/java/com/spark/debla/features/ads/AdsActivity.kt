/*
 * Shows one ad image on a screen with no drawer and no toolbar, then moves on to HomeActivity.
 * onCreate sets the layout and calls requestAd, which fetches the ad through ApiCallHelper and
 * either passes the image URL to loadAdImage or opens HomeActivity at once. loadAdImage loads the
 * image into ivAd with a listener: a failed load opens HomeActivity, and a ready image makes
 * btnSkip open it. This class never calls finish() on any of these paths.
 */
package com.spark.debla.features.ads

import android.graphics.drawable.Drawable
import android.os.Bundle
import app.network.api.RequestHelper.ApiCallHelper
import app.drawer.BaseDrawerActivity
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.spark.debla.R
import com.spark.debla.data.network.models.response.ads.AdsRsm
import com.spark.debla.features.home.HomeActivity
import com.spark.debla.utilities.ImageLoader
import kotlinx.android.synthetic.main.activity_ads.*
import org.jetbrains.anko.intentFor

class AdsActivity : BaseDrawerActivity() {

    private fun requestAd() {
        // The loading indicator stays up until one of the two callbacks dismisses it.
        showLoading()
        // Every outcome leads to HomeActivity; a null response, no ad image or a failed call
        // skips the ad entirely.
        ApiCallHelper.fetchAds({ rsm: AdsRsm? ->
            dismissLoading()
            // A null rsm stops the check before rsm.data is read, and the URL is passed on only
            // when an image is present.
            if (rsm != null && rsm.data.ads.image != null)
                loadAdImage(rsm.data.ads.image)
            else
                startActivity(intentFor<HomeActivity>())
        }, {
            dismissLoading()
            startActivity(intentFor<HomeActivity>())
        })
    }

    private fun loadAdImage(imgUrl: String?) {
        ImageLoader.with(this)
            .load(imgUrl)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    startActivity(intentFor<HomeActivity>())
                    // Returning false lets Glide go on to the target's own failure handling after
                    // HomeActivity has been started.
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    // The skip button does nothing until the image is ready, and a successful load
                    // does not navigate by itself, so after that this tap is the only way forward.
                    btnSkip.setOnClickListener { startActivity(intentFor<HomeActivity>()) }
                    // Returning false lets Glide put the drawable into ivAd as usual.
                    return false
                }
            })
            .into(ivAd)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ads)
        requestAd()
    }

    /**
     * Both the drawer and the toolbar are turned off, so the ad fills the screen.
     */
    override fun isDrawerEnabled() = false

    override fun isToolbarVisible() = false

}
