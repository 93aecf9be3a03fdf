/*
 * A broadcast receiver that, once triggered through sendStartedMovingNotification, loads the
 * user's current status record on the IO dispatcher and then, back on the main thread, posts a
 * started-moving notification only if that record exists and its working field is 0. Tapping the
 * notification opens SplashActivity, and its action opens SplashActivity with the change_status
 * extra set to true. The notification channel is set up through TrackingServiceDriver before the
 * notification is built.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SplashActivity
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.UserStatusRecord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Receives broadcast when the tracker app detects that the user may have started moving.
 * Shows a notification to prompt the user to change status
 */
class MovingUserStatusNotificationService : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // The cast requires the application object to be a TrackerApp; any other application class
        // throws here.
        val repository = (context.applicationContext as TrackerApp).getUserStatusRepositoryInstance()

        // Load the current user status off the main thread, then show the notification
        MainScope().launch {
            // A null result from getCurrentStatus leads to no notification.
            val userCurrentStatus = withContext(Dispatchers.IO) { repository.getCurrentStatus() }
            showStartedMovingNotification(context, userCurrentStatus)
        }
    }

    private fun showStartedMovingNotification(context: Context, userStatusRecord: UserStatusRecord?) {
        userStatusRecord?.let {
            // Only working == 0 posts anything; any other value returns silently.
            if (it.working == 0) {
                // if it is not working, we start notification here:

                val pendingIntentFlag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                } else {
                    PendingIntent.FLAG_UPDATE_CURRENT
                }

                // The builder below posts to the schedule_start_end_channel id, and on Android 8+
                // a notification is only shown if its channel exists.
                TrackingServiceDriver.createNotificationChannel(context)

                // Both intents target SplashActivity, and PendingIntent matching ignores extras,
                // so the distinct request codes 9003 and 9004 keep the change_status extra from
                // overwriting the plain tap intent.
                val pendingIntentStart = PendingIntent.getActivity(
                        context, 9003,
                        Intent(context, SplashActivity::class.java),
                        pendingIntentFlag)

                val pendingIntentStartYes = PendingIntent.getActivity(context,
                        9004,
                        Intent(context, SplashActivity::class.java)
                                .putExtra("change_status", true),
                        pendingIntentFlag)

                val notification = NotificationCompat.Builder(context, "schedule_start_end_channel")
                        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
                        .setContentTitle(context.getString(R.string.notification_tracking_started_moving_title))
                        .setContentText(context.getString(R.string.notification_tracking_started_moving_text))
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntentStart)
                        .addAction(NotificationCompat.PRIORITY_DEFAULT,
                                context.getString(R.string.change_status),
                                pendingIntentStartYes)
                        .build()

                // The fixed id 9000 means a repeated broadcast replaces the earlier notification
                // instead of stacking a second one.
                NotificationManagerCompat.from(context)
                        .notify(9000, notification)
            }
        }
    }

    companion object {
        fun sendStartedMovingNotification(context: Context) {
            // The intent names this class directly, so no action string is needed to deliver it.
            context.sendBroadcast(Intent(context, MovingUserStatusNotificationService::class.java))
        }
    }
}
