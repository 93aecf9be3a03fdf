/*
 * Sets and cancels the alarms that drive tracking; each alarm fires a broadcast to
 * TrackingServiceDriver with a start, stop or ping action. Every PendingIntent uses request code 0
 * and an explicit component, so only the action tells alarms apart, and setting one again replaces
 * the earlier alarm with that action. Where allowed, each method sets an exact alarm that also
 * fires while idle, falls back to a plain exact alarm below API 23, and sets an inexact alarm when
 * exact alarms are not permitted. removePastAlarms cancels all three kinds.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.toDateTime

internal object TrackerServiceAlarmRepository {
    /**
     * Fifteen minutes in milliseconds: 15 × 60 × 1000 = 900,000.
     */
    private const val PING_PERIOD = 15 * 60 * 1000L

    /**
     * Times are wall-clock milliseconds for RTC_WAKEUP. The order of start and end is not checked;
     * each alarm is set on its own.
     */
    fun scheduleStartEndAlarms(context: Context, start: Long, end: Long) {
        logDriverV("Scheduling next period start=$start startDateTime=${start.toDateTime()} end=$end endDateTime=${end.toDateTime()}")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val startIntent = Intent(context, TrackingServiceDriver::class.java)
            .setAction("com.obvobex.info.androidtracker.START_TRACKING_SERVICE")
        // FLAG_IMMUTABLE exists only from API 23; below that, no flags are passed.
        val startPi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 0, startIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, startIntent, 0)
        }
        // Exact alarms need SCHEDULE_EXACT_ALARM from Android 12 on
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Allow-while-idle lets the alarm fire during Doze, which setExact alone does not.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    start,
                    startPi
                )
            } else {
                alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    start,
                    startPi
                )
            }
        } else {
            // The fallback alarm is inexact, so the start may fire late; this log line is the only
            // sign of that.
            Log.e("Can't schedule exact alarm, missing permission SCHEDULE_EXACT_ALARM, disable battery optimisations, scheduling normal alarm")
            alarmManager.set(AlarmManager.RTC_WAKEUP, start, startPi)
        }

        // The stop alarm makes the same exact-or-inexact choice again, independently of the start
        // alarm.
        val alarmManager2 = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val stopIntent = Intent(context, TrackingServiceDriver::class.java)
            .setAction("com.obvobex.info.androidtracker.STOP_TRACKING_SERVICE")
        val stopPi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, stopIntent, 0)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager2.canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager2.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    end,
                    stopPi
                )
            } else {
                alarmManager2.setExact(
                    AlarmManager.RTC_WAKEUP,
                    end,
                    stopPi
                )
            }
        } else {
            Log.e("Can't schedule exact alarm, missing permission SCHEDULE_EXACT_ALARM, disable battery optimisations, scheduling normal alarm")
            alarmManager2.set(AlarmManager.RTC_WAKEUP, end, stopPi)
        }
    }

    /**
     * Sets only the stop alarm. Because the PendingIntent matches, an earlier stop alarm is
     * replaced, while any start or ping alarm stays set.
     */
    fun scheduleEndAlarm(context: Context, end: Long) {
        logDriverV("Scheduling end of current period end=$end endDateTime=${end.toDateTime()}")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val stopIntent = Intent(context, TrackingServiceDriver::class.java)
            .setAction("com.obvobex.info.androidtracker.STOP_TRACKING_SERVICE")
        val stopPi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, stopIntent, 0)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    end,
                    stopPi
                )
            } else {
                alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    end,
                    stopPi
                )
            }
        } else {
            Log.e("Can't schedule exact alarm, missing permission SCHEDULE_EXACT_ALARM, disable battery optimisations, scheduling normal alarm")
            alarmManager.set(AlarmManager.RTC_WAKEUP, end, stopPi)
        }
    }

    fun scheduleNextPingAlarm(context: Context, time: Long) {
        // The next ping falls one period after the given time; for example, time 1,000,000 gives
        // 1,900,000.
        val nextTime = time + PING_PERIOD
        logDriverV("Scheduling next ping time=${nextTime} timeDateTime=${nextTime.toDateTime()}")
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pingIntent = Intent(context, TrackingServiceDriver::class.java)
            .setAction("com.obvobex.info.androidtracker.PING_TRACKING_SERVICE")
        val pingPi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getBroadcast(context, 0, pingIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getBroadcast(context, 0, pingIntent, 0)
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    nextTime,
                    pingPi
                )
            } else {
                alarmManager.setExact(
                    AlarmManager.RTC_WAKEUP,
                    nextTime,
                    pingPi
                )
            }
        } else {
            Log.e("Can't schedule exact alarm, missing permission SCHEDULE_EXACT_ALARM, disable battery optimisations, scheduling normal alarm")
            alarmManager.set(AlarmManager.RTC_WAKEUP, nextTime, pingPi)
        }
    }

    fun removePastAlarms(context: Context) {
        // An alarm is cancelled only by a PendingIntent with the same action it was set with.
        for (action in listOf(TrackingServiceDriver.SCHEDULE_START, TrackingServiceDriver.SCHEDULE_END, TrackingServiceDriver.PING)) {
            // Request code 0 and the explicit component also match the scheduling methods. For an
            // action with no alarm pending, the cancel has no effect.
            val intent = Intent(context, TrackingServiceDriver::class.java).setAction(action)
            val pi = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
            } else {
                PendingIntent.getBroadcast(context, 0, intent, 0)
            }
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pi)
        }
    }
}
