// Stand-in for the YouTube Android Player API (com.google.android.youtube.player): the reasons a player could not
// start, written from the app's callers.
package com.google.android.youtube.player

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog

enum class YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    SERVICE_MISSING,
    SERVICE_DISABLED,
    NETWORK_ERROR;

    val isUserRecoverableError: Boolean
        get() = this == SERVICE_MISSING || this == SERVICE_DISABLED

    /**
     * Shows only the value's name with an OK button and ignores requestCode; the library's dialog
     * leads the user to install or enable the YouTube app.
     */
    fun getErrorDialog(activity: Activity, requestCode: Int): Dialog =
            AlertDialog.Builder(activity)
                    .setMessage(name)
                    .setPositiveButton(android.R.string.ok, null)
                    .create()
}
