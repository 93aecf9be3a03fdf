package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.Log
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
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
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.models.TrackingSchedule
import com.obvobex.info.androidtracker.models.UserStatusRecord
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import org.json.JSONException

/**
 * Prefixes the tag to every message; persist defaults to true.
 */
internal fun logDriverV(message: String, tag: String = "LOCATION-DRIVER", persist: Boolean = true): Unit =
    Log.v("$tag $message", null, persist)

/**
 * Handles the schedule start, schedule end and ping broadcasts
 */
class TrackingServiceDriver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        if (intent == null) {
            return
        }
        // The coroutine runs on the main dispatcher after onReceive has returned; goAsync keeps the
        // broadcast, and so the process, alive until it has finished.
        val pendingResult = goAsync()
        MainScope().launch {
            Log.v("LOCATION-DRIVER onReceive action=${intent.action}", null, true)
            val time = System.currentTimeMillis()
            when (intent.action) {
                SCHEDULE_START -> {
                    TrackingService.startServiceImmediately(context)
                    val currentStatus = getCurrentStatus(context)
                    showStartNotification(context, currentStatus)
                    // The next ping is scheduled relative to the time the broadcast was handled.
                    TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
                }

                SCHEDULE_END -> {
                    val currentStatus = getCurrentStatus(context)
                    showEndNotification(context, currentStatus)
                    // This may keep the service running if the user status is working.
                    stopServiceAndScheduleNext(context, time)
                }

                PING -> {
                    // The forced flag is read on the IO dispatcher, off the main thread.
                    val forced = withContext(Dispatchers.IO) {
                        (context.applicationContext as TrackerApp).isTrackingForced
                    }
                    pingService(context, time, forced)
                }
            }
        }.invokeOnCompletion { pendingResult.finish() }
    }

    private fun showStartNotification(context: Context, currentStatus: UserStatusRecord?) {

        // A null status also fails this check, so no start notification is shown when the user's
        // own status is not in use.
        if (currentStatus?.working != 0) { // Starting tracking, only show notification if our status is not work.
            return
        }

        // Channel creation has no effect if the channel already exists, so calling it on every
        // notification is harmless.
        createNotificationChannel(context)


        val splashActivityIntent = Intent(context, SplashActivity::class.java)
        // FLAG_IMMUTABLE exists only from API 23. Android 12 and later require a mutability flag.
        val intentFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val splashActivityPI = PendingIntent.getActivity(
            context,
            9001,
            splashActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or intentFlag
        )

        // The extra does not take part in intent matching, so distinct request codes (9001, 9002)
        // keep this PendingIntent from replacing the content one under FLAG_UPDATE_CURRENT.
        val startWithStatusIntent = Intent(context, SplashActivity::class.java).putExtra("change_status", true)
        val statusIntentPI = PendingIntent.getActivity(
            context,
            9002,
            startWithStatusIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or intentFlag
        )


        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(context.getString(R.string.notification_tracking_start_title))
            .setContentText(context.getString(R.string.notification_tracking_start_text, currentStatus?.name))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(splashActivityPI)
            .addAction(
                0,
                context.getString(R.string.change_status),
                statusIntentPI)
            .build()

        with(NotificationManagerCompat.from(context)) {
            // The start and end notifications share NOTIFICATION_ID, so each one replaces the
            // other.
            notify(NOTIFICATION_ID, notification)
        }

    }

    private fun showEndNotification(context: Context, currentStatus: UserStatusRecord?) {

        // A null status also fails this check, so no end notification is shown when the user's own
        // status is not in use.
        if (currentStatus?.working != 1) { // Ending tracking, only show notification if our status is work.
            return
        }

        createNotificationChannel(context)


        val splashActivityIntent = Intent(context, SplashActivity::class.java)
        val intentFlag =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val splashActivityPI = PendingIntent.getActivity(
            context,
            9001,
            splashActivityIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or intentFlag
        )

        val startWithStatusIntent = Intent(context, SplashActivity::class.java).putExtra("change_status", true)
        val statusIntentPI = PendingIntent.getActivity(
            context,
            9002,
            startWithStatusIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or intentFlag
        )


        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_stat_onesignal_default)
            .setContentTitle(context.getString(R.string.notification_tracking_end_title))
            .setContentText(context.getString(R.string.notification_tracking_end_text, currentStatus?.name))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setContentIntent(splashActivityPI)
            .addAction(
                0,
                context.getString(R.string.change_status),
                statusIntentPI)
            .build()

        with(NotificationManagerCompat.from(context)) {
            notify(NOTIFICATION_ID, notification)
        }

    }

    companion object {

        /** Gets sent when a schedule starts */
        const val SCHEDULE_START = "com.obvobex.info.androidtracker.START_TRACKING_SERVICE"

        /** Gets sent when a schedule ends */
        const val SCHEDULE_END = "com.obvobex.info.androidtracker.STOP_TRACKING_SERVICE"

        /** Causes the driver to check if the service is running or not and fix it accordingly */
        const val PING = "com.obvobex.info.androidtracker.PING_TRACKING_SERVICE"

        const val CHANNEL_ID = "schedule_start_end_channel"
        const val NOTIFICATION_ID = 9000


        /** Creates Notification Channel if not exist, if exist, it doesn't do anything.*/
        fun createNotificationChannel(context: Context) {
            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val name = context.getString(R.string.notification_schedule_channel)
                // Once the channel exists, the app cannot raise its importance. Changing this
                // value does not affect devices where the channel was already created.
                val importance = NotificationManager.IMPORTANCE_LOW
                val channel = NotificationChannel(CHANNEL_ID, name, importance)
                // Notification content is shown in full on the lock screen.
                channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
                // Register the channel with the system
                val notificationManager: NotificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(channel)
            }
        }


        /**
         * Starts the service right away when forced, otherwise
         * starts or stops it based on the user status and the schedule.
         */
        fun startForcedOrScheduleService(context: Context, forced: Boolean, time: Long = System.currentTimeMillis()) {
            Log.v("LOCATION-DRIVER startForcedOrScheduleService forced=$forced", null, true)
            if (forced) {
                startServiceForced(context, time)
            } else {
                scheduleService(context, time)
            }
        }

        private fun startServiceForced(context: Context, time: Long) {
            // Past alarms are cleared before starting so stale start or end alarms cannot stop a
            // forced service.
            TrackerServiceAlarmRepository.removePastAlarms(context)
            TrackingService.startServiceImmediately(context)
            TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
        }

        private fun scheduleService(context: Context, time: Long) {
            val schedule = getSchedule(context)
            val currentStatus = getCurrentStatus(context)
            val ignoreSchedule = ignoreTrackingSchedule(context)
            // A working status overrides both the schedule and the ignore flag.
            if (currentStatus?.working == 1) {
                // A working user status keeps tracking on regardless of the schedule
                Log.v("LOCATION-DRIVER Starts tracking out of tracking schedule as user status is working $currentStatus", null, true)
                TrackingService.startServiceImmediately(context)
                TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
            } else if (!ignoreSchedule && schedule.isInSchedule(time)) {
                startServiceAndScheduleEnd(context, time)
                TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
            } else {
                // Reached when the status is not working and the schedule is either ignored or not
                // in a period.
                stopServiceAndScheduleNext(context, time)
            }
        }

        private fun getCurrentStatus(context: Context): UserStatusRecord? {
            // Blocks the calling thread until the latest record is read. Returns null when the
            // user may not modify their own status, and callers treat null the same as a
            // non-working status.
            return runBlocking {
                val prefs = (context.applicationContext as TrackerApp).getPrefs()
                if (!prefs.modifyOwnTrackerUserStatus)
                    null
                else
                    AppDB.getInstance(context).userStatusRecordDao().findLatest().first()
            }
        }

        private fun getSchedule(context: Context): TrackingSchedule =
            (context.applicationContext as TrackerApp).getTrackingSchedule()

        /**
         * starts the service and schedule end alarm at the end of this period
         */
        private fun startServiceAndScheduleEnd(context: Context, time: Long) {
            TrackingService.startServiceImmediately(context)
            scheduleEndAlarmForCurrentPeriod(context, time)
        }

        /**
         * Schedules an ene alarm at the end of the current period based on the
         * [com.obvobex.info.androidtracker.models.TrackingSchedule]
         * @param time the current time
         */
        private fun scheduleEndAlarmForCurrentPeriod(context: Context, time: Long) {
            val schedule = getSchedule(context)
            try {
                val endTime = schedule.getEndOfCurrentPeriod(time)
                // Past alarms are cleared before the new end alarm is set.
                TrackerServiceAlarmRepository.removePastAlarms(context)
                TrackerServiceAlarmRepository.scheduleEndAlarm(context, endTime)
            } catch (e: TrackingSchedule.InvalidScheduleException) {
                // The service stays running without an end alarm. The caller still schedules the
                // next ping.
                Log.e("LOCATION-DRIVER Failed to process schedule, starting continuous tracking", e)
                TrackingService.startServiceImmediately(context)
            }
        }

        private suspend fun pingService(context: Context, time: Long, forced: Boolean) {
            Log.v("LOCATION-DRIVER pingService", null, true)
            val schedule = updateTrackingSchedule(context)
            val inPeriod = schedule.isInSchedule(time)
            // When neither forced, in a period nor working, nothing is scheduled here, including no
            // further ping. The user status is read only when the first two do not decide.
            if (forced || inPeriod || getCurrentStatus(context)?.working == 1) {
                // Check if service is running, if it is not, start it/schedule it as required
                if (!TrackingService.isRunning(context)) {
                    Log.v("LOCATION-DRIVER Service is not running but it should forced=$forced inSchedule=$inPeriod time=$time schedule=$schedule", null, true)
                    // The time argument is omitted, so the current time is used instead of the
                    // broadcast's time.
                    startForcedOrScheduleService(context, forced)
                } else { // Check for a still stopped location and schedule next ping
                    TrackingService.checkIfNotMovingToSendStillStoppedLocation(context)
                    TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
                }
            }
        }

        /**
         * Gets the latest schedule from the server and applies it to the current schedule
         * @return the current schedule
         */
        private suspend fun updateTrackingSchedule(context: Context): TrackingSchedule {
            val app = context.applicationContext as TrackerApp
            val response = pingBackend(app)
            return withContext(Dispatchers.IO) {
                val schedule = app.getTrackingSchedule()
                try {
                    // The IOException fallback string is not "unk", so it still reaches
                    // replaceWithResponseFromServer. A JSONException there is only logged, and the
                    // current schedule is kept.
                    if (!response.equals("unk", true)) {
                        if (TrackingSchedule.replaceWithResponseFromServer(schedule, response)) {
                            Log.v("LOCATION-DRIVER Schedule has changed", null, true)
                            app.setTrackingSchedule(schedule)
                        }
                    }
                } catch (e: JSONException) {
                    Log.e("Failed to process new tracking schedule")
                }
                // The current schedule is returned whether or not the server response changed it.
                schedule
            }
        }

        /**
         * Pings the user tracking system notifying it that this device is still active.
         */
        private suspend fun pingBackend(app: TrackerApp): String {
            return withContext(Dispatchers.IO) {
                try {
                    val url = ATLocation.getPingUrl(app)
                    app.api.ping(url)
                } catch (e: IOException) {
                    "No Internet?"
                }
            }
        }

        /**
         * Stops the service immediately (doesn't wait for end schedule),
         * also removes past alarms
         * @param context
         */
        fun stop(context: Context) {
            TrackingService.stopService(context)
            // No ping or start alarm is scheduled here, so tracking stays off until something else
            // schedules it.
            TrackerServiceAlarmRepository.removePastAlarms(context)
        }

        /**
         * Stops the service and schedules start, end alarms to run with the next period
         * @param time the current time
         */
        private fun stopServiceAndScheduleNext(context: Context, time: Long) {
            val currentStatus = getCurrentStatus(context)
            // Despite its name, this holds the ignore-schedule flag.
            val schedule = ignoreTrackingSchedule(context)
            TrackerServiceAlarmRepository.removePastAlarms(context)
            // Past alarms are cleared first. A null status counts as not working, so the service
            // is stopped.
            if (currentStatus?.working != 1) { // Only stop if we don't want to be working according to our current status
                TrackingService.stopService(context)
            } else {
                Log.v("LOCATION-DRIVER Keeps tracking as user status is working $currentStatus", null, true)
                TrackerServiceAlarmRepository.scheduleNextPingAlarm(context, time)
            }
            // With the schedule ignored, no start or end alarms are queued, so only the ping
            // above, if any, remains.
            if (!schedule) {
                scheduleAlarmsForNextPeriod(context, time)
            }

        }

        private fun ignoreTrackingSchedule(context: Context): Boolean {
            val schedule = (context.applicationContext as TrackerApp)
                .getPrefs().ignoreTrackingSchedule ?: false
            return schedule
        }


        /**
         * Schedules start, end alarms to run with the next period
         * @param time the current time
         */
        private fun scheduleAlarmsForNextPeriod(context: Context, time: Long) {
            val schedule = getSchedule(context)
            try {
                val nextPeriod = schedule.getNextPeriod(time)
                val start = nextPeriod.first
                val end = nextPeriod.second
                TrackerServiceAlarmRepository.removePastAlarms(context)
                TrackerServiceAlarmRepository.scheduleStartEndAlarms(context, start, end)
            } catch (e: TrackingSchedule.InvalidScheduleException) {
                Log.wtf("LOCATION-DRIVER Failed to process schedule, starting continuous tracking", e)
                // An invalid schedule falls back to forced tracking, which clears past alarms and
                // schedules a ping.
                startServiceForced(context, time)
            }
        }
    }


}
