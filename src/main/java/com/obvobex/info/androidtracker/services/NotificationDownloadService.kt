/*
 * Gives download services built on ForegroundIntentService a shared notification channel and a way
 * to build their notification. createChannel registers a low-importance channel on API 26 and
 * above. buildDownloadNotification makes an ongoing notification with an indeterminate progress
 * bar, whose title comes from a string resource. The channel ID has the same value as
 * FormsDownloadService's private constant, so notifications from both land in one channel.
 */
package com.obvobex.info.androidtracker.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.graphics.BitmapFactory
import android.os.Build
import androidx.annotation.StringRes
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R

abstract class NotificationDownloadService(name: String) :
    ForegroundIntentService(name) {
    override fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The user-visible name of the channel.
            val name = getString(R.string.notification_channel_name)
            // The user-visible description of the channel.
            val description = getString(R.string.notification_channel_description)
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_DOWNLOAD_SYNC,
                name,
                importance
            )
            // Configure the notification channel.
            mChannel.description = description
            mChannel.lightColor = getColor(R.color.theme_blue_light)
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Subclasses pass their own title resource; the icons, colour, priority and progress style are
     * the same for every caller.
     */
    fun buildDownloadNotification(@StringRes titleResource: Int): Notification {
        val builder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_DOWNLOAD_SYNC)
                .setOngoing(true)
                .setContentTitle(getString(titleResource))
                .setSmallIcon(R.drawable.ic_download)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.drawable.ic_onesignal_large_icon_default
                    )
                )
                .setColor(ContextCompat.getColor(this, R.color.theme_darkblue))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setProgress(0, 0, true)

        return builder.build()
    }

    companion object {
        /**
         * This constant is public so that other code can post to the same channel, which
         * createChannel must register first on API 26 and above.
         */
        const val NOTIFICATION_CHANNEL_DOWNLOAD_SYNC = "download_sync_id"
    }
}
