// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the activity that hosts a
// YouTubePlayerView, written from the app's callers.
package com.google.android.youtube.player

import android.app.Activity

/**
 * Empty here, whereas the library's activity manages the lifecycle of the player views it hosts.
 */
open class YouTubeBaseActivity : Activity()
