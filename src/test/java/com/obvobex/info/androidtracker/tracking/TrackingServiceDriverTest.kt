/*
 * Checks how TrackingServiceDriver starts or stops TrackingService and which alarms it leaves set.
 * The cases are schedules on today or tomorrow, forced tracking, a working status and a change of
 * the automatic time setting. alarms() reduces the scheduled alarms to the last dot-separated part
 * of their intent actions, so the tests compare sets of names. Starting NotLoggedInActivity,
 * calling startForcedOrScheduleService or sending a broadcast triggers the evaluation. The started
 * or stopped service is then read from the shadow application.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.AlarmManager
import android.content.Intent
import android.provider.Settings
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.NotLoggedInActivity
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.models.UserStatusRecord
import com.obvobex.info.repository.model.Preferences
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread
import com.obvobex.info.androidtracker.models.TimeRange
import com.obvobex.info.androidtracker.models.TrackingSchedule
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

class TrackingServiceDriverTest : AppTest() {

    /**
     * Being a set, it ignores times and duplicates, so two alarms with the same action count as
     * one.
     */
    private fun alarms() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent.action!!.substringAfterLast('.') }.toSet()

    /** A schedule of [ranges] (00:00-23:59 unless given) on the day [daysFromToday] away. */
    private fun scheduleOn(daysFromToday: Int, ranges: List<TimeRange> = listOf(TimeRange(LocalTime(0, 0), LocalTime(23, 59)))) = TrackingSchedule().apply {
        // DAY_OF_WEEK runs from 1 to 7, so subtracting 1 gives an index from 0 to 6. On day 7 with
        // daysFromToday 1, the index is (6 + 1) % 7 = 0.
        val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1
        timeRangesByDay[(today + daysFromToday) % 7] = ranges
    }

    @Test
    fun scheduleStartsAndStopsTrackingWithItsAlarms() {
        // Today is scheduled all day, so opening the screen must start tracking and set the stop
        // and ping alarms, but no start alarm.
        app.setTrackingSchedule(scheduleOn(0))
        Robolectric.buildActivity(NotLoggedInActivity::class.java).setup()
        assertEquals(TrackingService::class.java.name, waitFor { shadowOf(app).nextStartedService }.component?.className)
        assertEquals(setOf("STOP_TRACKING_SERVICE", "PING_TRACKING_SERVICE"), alarms())

        // Moving the schedule to tomorrow and evaluating again stops the service and leaves the
        // start and stop alarms for tomorrow.
        app.setTrackingSchedule(scheduleOn(1))
        TrackingServiceDriver.startForcedOrScheduleService(app, false)
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStoppedService?.component?.className)
        assertEquals(setOf("START_TRACKING_SERVICE", "STOP_TRACKING_SERVICE"), alarms())
    }

    @Test
    fun theSecondRangeOfTheDayStartsTrackingToo() {
        app.setTrackingSchedule(scheduleOn(0, listOf(TimeRange(LocalTime(8, 0), LocalTime(12, 0)), TimeRange(LocalTime(14, 0), LocalTime(18, 0)))))
        // The third argument is the time that gets evaluated, 15:00 today, which falls inside the
        // second range.
        TrackingServiceDriver.startForcedOrScheduleService(app, false, LocalDate.now().toDateTime(LocalTime(15, 0)).millis)
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        assertEquals(setOf("STOP_TRACKING_SERVICE", "PING_TRACKING_SERVICE"), alarms())
    }

    @Test
    fun forcedTrackingKeepsOnlyThePingAndStopCancelsIt() {
        app.setTrackingSchedule(scheduleOn(1))
        // Forced tracking starts the service even though the schedule is only for tomorrow.
        app.isTrackingForced = true
        Robolectric.buildActivity(NotLoggedInActivity::class.java).setup()
        assertEquals(TrackingService::class.java.name, waitFor { shadowOf(app).nextStartedService }.component?.className)
        assertEquals(setOf("PING_TRACKING_SERVICE"), alarms())

        // stop must cancel every alarm, the ping included.
        TrackingServiceDriver.stop(app)
        assertEquals(emptySet<String>(), alarms())
    }

    @Test
    fun aWorkingStatusKeepsTrackingOutOfSchedule() {
        // This pref lets the user set their own status, so that a working status can keep tracking
        // on.
        app.setPrefs(Preferences(modifyOwnTrackerUserStatus = true))
        val working = UserStatusRecord(userStatusId = 1, name = "Working", color = "#43A047", working = 1, timestamp = 1)
        // The insert runs on a joined thread, so the record exists before the schedule is
        // evaluated.
        thread { runBlocking { AppDB.getInstance(app).userStatusRecordDao().insert(working) } }.join()
        app.setTrackingSchedule(scheduleOn(1))
        TrackingServiceDriver.startForcedOrScheduleService(app, false)
        assertEquals(TrackingService::class.java.name, shadowOf(app).nextStartedService?.component?.className)
        assertEquals(setOf("PING_TRACKING_SERVICE"), alarms())

        // its ping, out of the schedule too, sets the next one
        val alarmManager = app.getSystemService(AlarmManager::class.java)
        // The ping is cancelled before it is sent, so a PING alarm seen afterwards must have been
        // set again by the ping's own handling.
        val ping = shadowOf(alarmManager).scheduledAlarms.single().operation!!
        alarmManager.cancel(ping)
        ping.send()
        waitFor { alarms().takeIf { it == setOf("PING_TRACKING_SERVICE") } }
    }

    @Test
    fun automaticTimeSettingChangeReevaluatesTracking() {
        app.setTrackingSchedule(scheduleOn(0))
        // AUTO_TIME is set before the broadcast, and the time change must start the service for
        // today's schedule.
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        app.sendBroadcast(Intent(Intent.ACTION_TIME_CHANGED))
        assertEquals(TrackingService::class.java.name, waitFor { shadowOf(app).nextStartedService }.component?.className)
    }
}
