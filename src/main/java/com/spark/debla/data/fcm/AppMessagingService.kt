/*
 * Receives Firebase Cloud Messaging messages, logs their data, and turns an "open" action into a
 * notification whose tap starts SplashActivity through a TaskStackBuilder pending intent. Nothing
 * is posted when the push-notification preference is off or the action is anything else. The
 * current time serves as both notification id and request code, so each message gets its own
 * notification.
 */
package com.spark.debla.data.fcm

import android.app.PendingIntent
import android.util.Log

import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.spark.debla.features.splash.SplashActivity

import org.jetbrains.anko.internals.AnkoInternals

class AppMessagingService : FirebaseMessagingService() {
    private val logTag = "FCM"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(logTag, "Message data payload: " + remoteMessage.data)
        }
        // Called even for an empty payload; with no "action" key nothing is posted.
        handleDataMessage(remoteMessage.data)
    }

    override fun onNewToken(newToken: String) {
        Log.d(logTag, "Refreshed token: $newToken")
    }

    private fun handleDataMessage(data: MutableMap<String, String>) {
        val notificationHelper = NotificationHelper(applicationContext)
        if (!notificationHelper.isPushNotificationEnabled())
            return

        val notificationManager = TaskStackBuilder.create(this)
        // toInt keeps only the low 32 bits, so the value may be negative.
        val requestId = System.currentTimeMillis().toInt()

        when (data["action"]) {
            "open" -> {
                notificationManager.addNextIntent(AnkoInternals.createIntent(this,
                        SplashActivity::class.java,
                        emptyArray()))
                val intent = notificationManager.getPendingIntent(
                        requestId, PendingIntent.FLAG_UPDATE_CURRENT)
                val notification: NotificationManagerCompat = NotificationManagerCompat.from(
                        this)

                if (intent != null) {
                    // getValue throws NoSuchElementException when the payload has no "message"
                    // key.
                    notification.notify(requestId,
                            notificationHelper.buildNotification(data.getValue("message"), intent))
                }
            }
        }
    }


}
