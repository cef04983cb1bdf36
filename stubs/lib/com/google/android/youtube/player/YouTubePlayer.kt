// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the player, its provider and
// listeners, written from the app's callers.
package com.google.android.youtube.player

/**
 * Declares only the calls the app makes; the library's player also has play, pause, cueVideo,
 * seekToMillis and more.
 */
interface YouTubePlayer {

    fun setFullscreenControlFlags(controlFlags: Int)

    fun setOnFullscreenListener(listener: OnFullscreenListener?)

    fun loadVideo(videoId: String)

    interface Provider {
        fun initialize(developerKey: String, listener: OnInitializedListener)
    }

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider?, player: YouTubePlayer?, wasRestored: Boolean)

        fun onInitializationFailure(provider: Provider?, result: YouTubeInitializationResult?)
    }

    interface OnFullscreenListener {
        fun onFullscreen(isFullscreen: Boolean)
    }

    companion object {
        const val FULLSCREEN_FLAG_ALWAYS_FULLSCREEN_IN_LANDSCAPE = 8
    }
}
