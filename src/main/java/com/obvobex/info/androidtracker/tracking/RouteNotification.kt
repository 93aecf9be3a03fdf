/*
 * Posts and removes the route notifications: a per-point alert that opens RouteActivity and a
 * route-change alert that opens TrackerActivity, both on one channel and in one group. Point
 * alerts share ID 901 and are told apart by a tag built from the point ID, so several points can
 * be shown at once. From API 23, an alert for a point that is already showing is not posted again.
 * On API 26 and later the channel is created before each post, because a notification on a missing
 * channel is not shown.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.service.notification.StatusBarNotification

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.RouteActivity
import com.obvobex.info.androidtracker.TrackerActivity

import java.util.Locale

import org.jetbrains.anko.notificationManager

object RouteNotification {
    /**
     * Shared by every point alert: untagged posts replace each other, while tagged posts each keep
     * their own slot, so cancelling one needs both ID and tag.
     */
    private const val INSIDE_ROUTE_POINT_NOTIFICATION_ID = 901
    private const val ROUTE_MAY_HAVE_CHANGED_NOTIFICATION_ID = 900
    /**
     * Prefix of the per-point tag; point 42 gives "inside-poi-42", and the duplicate check
     * rebuilds the tag the same way.
     */
    private const val TAG = "inside-poi-"
    /**
     * Both notification kinds carry this group key, so the system may bundle them together.
     */
    private const val NOTIFICATIONS_GROUP_ROUTES =
        "com.obvobex.info.androidtracker.routes_notifications_group"
    private const val ROUTE_NOTIFICATION_CHANNEL_ID = "notification_channel_routes"

    /**
     * Cancels the untagged notification with this ID and, where active notifications can be listed
     * (API 23), each one posted under a POI tag, which is matched by ID and tag together.
     */
    fun cancelInsideRoutePoiNotification(context: Context) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        notificationManagerCompat.cancel(INSIDE_ROUTE_POINT_NOTIFICATION_ID)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            context.notificationManager.activeNotifications
                .filter { it.id == INSIDE_ROUTE_POINT_NOTIFICATION_ID }
                .forEach { notificationManagerCompat.cancel(it.tag, it.id) }
        }
    }

    /**
     * Importance and light colour apply only when the channel is first created; creating it again
     * with the same ID can update its name and description but not its importance.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(context: Context) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // Create the NotificationChannel
        val name = context.getString(R.string.routes_notification_channel_name)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val mChannel = NotificationChannel(ROUTE_NOTIFICATION_CHANNEL_ID, name, importance)
        mChannel.description =
            context.getString(R.string.route_notification_channel_description)
        mChannel.lightColor =
            ContextCompat.getColor(context, R.color.theme_blue_light)
        notificationManagerCompat.createNotificationChannel(mChannel)
    }

    /**
     * Returns early while the same point's alert is still active (API 23 and up). With poiId null
     * the check never matches, so each call posts again under the untagged slot and replaces the
     * previous untagged alert.
     */
    fun sendInsideRoutePointNotification(context: Context, poiId: Long?, poiName: String) {
        if (isInsideRoutePoiNotificationShown(context, poiId)) {
            return
        }
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        // CLEAR_TOP together with SINGLE_TOP brings an existing RouteActivity forward and hands it
        // the intent, instead of stacking a new copy.
        val routeViewIntent = Intent(context, RouteActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        var pi: PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The intent has no extras, so request code 0 with FLAG_UPDATE_CURRENT gives every
            // point alert the same PendingIntent. FLAG_IMMUTABLE is added only from API 23, where
            // it exists.
            pi = PendingIntent.getActivity(
                context,
                0,
                routeViewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pi =
                PendingIntent.getActivity(context, 0, routeViewIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        var notificationText = context.getString(R.string.inside_route_point_message, poiName)

        // Below API 23 the priority is low, from 23 it is high; on API 26 and later the channel's
        // default importance governs and this value is ignored.
        var pri = Notification.PRIORITY_LOW
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pri = Notification.PRIORITY_HIGH
        }

        // One PendingIntent serves as the tap target, the full-screen intent and the check-in
        // action, so all three open RouteActivity.
        var notificationBuilder = NotificationCompat.Builder(context, ROUTE_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_onesignal_large_icon_default
                )
            )
            .setContentTitle(context.getString(R.string.inside_route_point_title))
            .setContentText(notificationText)
            .setContentIntent(pi)
            .setStyle(NotificationCompat.BigTextStyle().bigText(notificationText))
            .setGroup(NOTIFICATIONS_GROUP_ROUTES)
            .setAutoCancel(true)
            .setFullScreenIntent(pi, true)
            .setPriority(pri) //force notification + pop-up
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .addAction(
                R.drawable.ic_thumb_up_white_18dp, context.getString(R.string.check_in).uppercase(
                    Locale.ROOT), pi
            )

        //show notification immediately
        val notification = notificationBuilder.build()
        // A post for point 42 goes to ("inside-poi-42", 901), a slot separate from the untagged
        // one used when the point ID is null.
        if (poiId != null) {
            notificationManagerCompat.notify(
                TAG + poiId, INSIDE_ROUTE_POINT_NOTIFICATION_ID, notification
            )
        } else {
            notificationManagerCompat.notify(INSIDE_ROUTE_POINT_NOTIFICATION_ID, notification)
        }
    }

    /**
     * Active notifications can be listed only from API 23; below that this returns false and every
     * call posts again. Every active notification with this ID is compared.
     */
    private fun isInsideRoutePoiNotificationShown(context: Context, routePoiId: Long?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val notificationManager = context.notificationManager
            val activeNotifications: Array<StatusBarNotification> =
                notificationManager.activeNotifications
            for (notification in activeNotifications) {
                if (notification.id == INSIDE_ROUTE_POINT_NOTIFICATION_ID) {
                    //notification.tag, empty when routePoiId is not provided
                    if (routePoiId == null) {
                        return false
                    }
                    // Only an exact tag match counts; an alert for another point with the same ID
                    // is skipped and the loop goes on.
                    if (notification.tag == "$TAG$routePoiId") {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Unlike the point alert, this one has no duplicate check and posts on every call.
     */
    fun sendRouteMayHaveChangedNotification(context: Context) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        val routeViewIntent = Intent(context, TrackerActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)

        // The intent targets TrackerActivity, so this PendingIntent stays distinct from the point
        // alerts' PendingIntent even though both use request code 0.
        var pi: PendingIntent?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pi = PendingIntent.getActivity(
                context,
                0,
                routeViewIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pi =
                PendingIntent.getActivity(context, 0, routeViewIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        }

        // On API 26 and later the channel must exist before notify, so it is created ahead of
        // building the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel(context)
        }

        val notificationBuilder = NotificationCompat.Builder(context, ROUTE_NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    context.resources,
                    R.drawable.ic_onesignal_large_icon_default
                )
            )
            .setContentTitle(context.getString(R.string.route_change_title))
            .setContentText(context.getString(R.string.route_change_message))
            .setContentIntent(pi)
            .setGroup(NOTIFICATIONS_GROUP_ROUTES)
            .setAutoCancel(true)
            .setFullScreenIntent(pi, true)
            .setPriority(Notification.PRIORITY_HIGH) //force notification + pop-up
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

        //show notification immediately
        val notification = notificationBuilder.build()
        // Fixed ID and no tag, so a new route-change alert replaces any one still shown instead of
        // adding another.
        notificationManagerCompat.notify(ROUTE_MAY_HAVE_CHANGED_NOTIFICATION_ID, notification)
    }
}
