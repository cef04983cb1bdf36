/*
 * Plays one YouTube video. onCreate reads the required "URL" extra and initializes the player view
 * from the layout. onInitializationSuccess then turns on fullscreen in landscape and loads the
 * video id cut from that URL. Views are found once and kept in a map that is created on first use.
 */
package com.spark.debla.features.youtube

import android.os.Bundle
import android.view.View
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.spark.debla.R
import java.util.HashMap

class YoutubeActivity : BaseYoutubeActivity(), YouTubePlayer.OnFullscreenListener {

    private lateinit var url: String
    private var viewCache: HashMap<Int, View?>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        // The !! throws if the intent carries no "URL" extra.
        url = intent.getStringExtra("URL")!!
        (getCachedView(R.id.playerView) as YouTubePlayerView).initialize(getString(R.string.google_api_key), this)
    }

    override fun onInitializationSuccess(provider: YouTubePlayer.Provider?, player: YouTubePlayer?, wasRestored: Boolean) {
        player?.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE)
        player?.setOnFullscreenListener(this)
        // For example, ".../watch?v=abc" loads "abc". A URL without '=' gives an indexOf of -1, so
        // the whole URL is used as the id.
        if (!wasRestored) {
            // The video id is the part of the URL after the first '='
            player?.loadVideo(url.substring(url.indexOf("=") + 1, url.length))
        }
    }

    override fun getPlayer(): YouTubePlayer.Provider = getCachedView(R.id.playerView) as YouTubePlayerView

    override fun onFullscreen(isFullscreen: Boolean) {
    }

    /**
     * A missing entry or a stored null falls back to findViewById, so an id that is absent from
     * the layout is searched again on every call.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
