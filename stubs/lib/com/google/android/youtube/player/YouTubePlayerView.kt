// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): there is no video service here,
// so the view starts at once with a player that keeps the id of the video it was asked to load and shows it as text.
// Written from the app's callers.
package com.google.android.youtube.player

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

class YouTubePlayerView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), YouTubePlayer.Provider {

    var videoId: String? = null
        private set

    private val textView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(textView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Ignores developerKey and calls back at once, on the calling thread, with a new player and
     * wasRestored false; the library checks the key and connects to the YouTube service first.
     */
    override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
        listener.onInitializationSuccess(this, Player(), false)
    }

    private inner class Player : YouTubePlayer {
        // No fullscreen mode without a video: the flags and the listener have nothing to act on.
        override fun setFullscreenControlFlags(controlFlags: Int) {
        }

        override fun setOnFullscreenListener(listener: YouTubePlayer.OnFullscreenListener?) {
        }

        override fun loadVideo(videoId: String) {
            this@YouTubePlayerView.videoId = videoId
            textView.text = videoId
        }
    }
}
