/*
 * Base for YouTube player screens. When player initialization fails, a user-recoverable error
 * shows the library's recovery dialog with request code 1 and any other result shows a toast. When
 * that request code returns, the subclass's player is initialized again with the API key.
 */
package com.spark.debla.features.youtube

import android.content.Intent
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.spark.debla.R

abstract class BaseYoutubeActivity : YouTubeBaseActivity(), YouTubePlayer.OnInitializedListener {

    override fun onInitializationFailure(provider: YouTubePlayer.Provider?, result: YouTubeInitializationResult?) {
        if (result != null && result.isUserRecoverableError) {
            result.getErrorDialog(this, 1)
                .show()
        } else {
            // A null result reaches this branch and is formatted as the text "null".
            Toast.makeText(this, getString(R.string.error_player, result.toString()), Toast.LENGTH_SHORT)
                .show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 comes back from the recovery dialog; initialize the player again
        if (requestCode == 1) {
            getPlayer().initialize(getString(R.string.google_api_key), this)
        }
    }

    /**
     * Subclasses return the view that onActivityResult re-initializes, with this activity as the
     * listener.
     */
    protected abstract fun getPlayer(): YouTubePlayer.Provider
}
