/*
 * Builds app notifications that follow three boolean preferences, each defaulting to true:
 * ringing, vibration and whether push notifications show at all. On Android O and later,
 * construction registers a channel keyed by the package name, and buildNotification posts to that
 * channel id; sound and vibration come from the channel there, and from each notification on older
 * versions.
 */
package com.spark.debla.data.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.ContextWrapper
import android.graphics.BitmapFactory
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.preference.PreferenceManager

import com.spark.debla.R

class NotificationHelper(context: Context) : ContextWrapper(context) {
    private val channelId: String = packageName

    init {
        createChannel()
    }

    private fun createChannel() {
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val id = channelId
            val name = getString(R.string.app_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // If this channel id is already registered, the system keeps its earlier sound,
            // vibration and light settings, so only the first creation fixes them.
            val mChannel = NotificationChannel(id, name, importance)
            mChannel.enableLights(true)
            mChannel.setShowBadge(true)
            // The hex literal exceeds Int.MAX_VALUE and is typed Long, so toInt is needed to get
            // the ARGB color Int.
            mChannel.lightColor = 0xFFC9AA26.toInt()
            // Sets whether notifications posted to this channel appear on the lockscreen or not
            mChannel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            if (isRingtoneEnabled()) {
                mChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION),
                    AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build())
            } else mChannel.setSound(null, null)
            if (isVibrationEnabled()) {
                mChannel.enableVibration(true)
                // The pattern starts with a delay and then alternates on and off: wait 1 s, buzz 1
                // s, pause 1 s, buzz 1 s, pause 1 s.
                mChannel.vibrationPattern = longArrayOf(1000, 1000, 1000, 1000, 1000)
            }
            val manager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(mChannel)
        }
    }


    private fun isRingtoneEnabled(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("EnableRinging",
            true)

    private fun isVibrationEnabled(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("EnableVibration",
            true)


    /**
     * AppMessagingService checks this first and posts nothing when it is false.
     */
    fun isPushNotificationEnabled(): Boolean =
        PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ShowPushNotifications",
            true)

    fun buildNotification(message: String, pendingIntent: PendingIntent) = NotificationCompat.Builder(
            this, channelId).run {

        setSmallIcon(R.mipmap.ic_notification)
        setLargeIcon(
                BitmapFactory.decodeResource(
                        this@NotificationHelper.resources, R.mipmap.ic_launcher_round))
        setContentTitle(getString(R.string.app_name))
        setContentText(message)
        setShowWhen(true)
        setAutoCancel(true)
        setContentIntent(pendingIntent)
        // Lights flash 500 ms on and 500 ms off where per-notification settings apply.
        setLights(0xFFC9AA26.toInt(), 500, 500)
        setPriority(NotificationCompat.PRIORITY_DEFAULT)
        setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
        setStyle(NotificationCompat.BigTextStyle().bigText(message))
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (isRingtoneEnabled()) {
                setSound(RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_NOTIFICATION))
            }
            if (isVibrationEnabled()) {
                setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
            }
        }
        build()
    }

}
