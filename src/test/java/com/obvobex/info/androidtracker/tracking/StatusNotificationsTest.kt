/*
 * Checks the notifications posted under id 9000 about the user's status. currentStatus stores a
 * UserStatusRecord. After that, either the started-moving notification is sent directly, or the
 * tracking driver receives SCHEDULE_END. The tests read the posted notification's content intent
 * and its single action, both of which target SplashActivity and differ in the change_status
 * extra.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SplashActivity
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.models.UserStatusRecord
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class StatusNotificationsTest : AppTest() {

    /**
     * Always stored with userStatusId 2, with working set to 1 for an on-duty status and 0 for off
     * duty.
     */
    private fun currentStatus(name: String, working: Int) = runBlocking {
        AppDB.getInstance(app).userStatusRecordDao()
            .insert(UserStatusRecord(userStatusId = 2, name = name, color = "#757575", working = working, timestamp = 0, status = 0))
    }

    /**
     * waitFor polls until a notification is posted under id 9000.
     */
    private fun posted(): Notification =
        waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(9000) }

    @Test
    fun startingToMoveOffDutyOffersAStatusChangeApartFromOpeningTheApp() {
        currentStatus("Off duty", 0)
        MovingUserStatusNotificationService.sendStartedMovingNotification(app)
        val n = posted()
        val open = shadowOf(n.contentIntent).savedIntent
        val change = shadowOf(n.actions.single().actionIntent).savedIntent
        assertEquals(SplashActivity::class.java.name, open.component?.className)
        // Tapping the notification opens the app without asking for a status change, and only the
        // action sets change_status.
        assertFalse(open.getBooleanExtra("change_status", false))
        assertEquals(SplashActivity::class.java.name, change.component?.className)
        assertTrue(change.getBooleanExtra("change_status", false))
    }

    @Test
    fun scheduleEndWhileWorkingTellsTheUser() {
        logIn() // prefs: the user sets their own status
        currentStatus("Working", 1)
        // setClass makes the broadcast explicit, so it reaches the driver's receiver.
        app.sendBroadcast(Intent(TrackingServiceDriver.SCHEDULE_END).setClass(app, TrackingServiceDriver::class.java))
        val n = posted()
        assertEquals(app.getString(R.string.notification_tracking_end_title), n.extras.getString(Notification.EXTRA_TITLE))
        assertTrue(shadowOf(n.actions.single().actionIntent).savedIntent.getBooleanExtra("change_status", false))
    }
}
