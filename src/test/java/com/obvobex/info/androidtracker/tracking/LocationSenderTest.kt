/*
 * Queues fixes through LocationSender.addLocationToQueue and runs one upload pass of the
 * LocationSender service by reflection on a separate thread. In the first test the device is
 * registered, the queued points reach the server's locations rows, and one row stays in the local
 * queue. In the second test only the local registered flag is set, and the pass clears it, keeps
 * the whole queue and posts the unregistered notification.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.tracking.db.locationDB
import info.obvobex.locationrepository.PlainLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import kotlin.concurrent.thread

class LocationSenderTest : AppTest() {

    /**
     * Each fix is stamped secondsAgo in the past, so the two queued points are ordered oldest
     * first.
     */
    private fun queue(lat: Double, secondsAgo: Int) {
        val now = System.currentTimeMillis()
        val fix = PlainLocation("gps", now, now - secondsAgo * 1000L, lat, -3.7038, 0.0, true, 8.0, 0.0, 0.0, 0, false)
        val before = app.locationDB.size()
        LocationSender.addLocationToQueue(app, ATLocation(app, fix))
        // Waits until the database has grown, so the queue write has finished before the next
        // step.
        waitFor { (app.locationDB.size() > before).takeIf { it } }
    }

    /** Runs the upload pass LocationSenderDriver enqueued, as the job scheduler would. */
    private fun runSender() {
        // onHandleWork is called by reflection on its own thread. join blocks until the pass has
        // finished, so the assertions see its result.
        val sender = Robolectric.buildService(LocationSender::class.java).create().get()
        thread {
            LocationSender::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
                .apply { isAccessible = true }.invoke(sender, Intent())
        }.join()
    }

    @Test
    fun queuedLocationsReachTheServerButTheNewestIsHeldBack() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        // Credentials and a device registered with a code let the server accept the upload.
        thread { app.api.registerDeviceWithCode("123456", app.uniqueID) }.join()
        queue(40.40, 120)
        queue(40.41, 60)
        runSender()
        assertTrue(server.rows("locations").toString().contains("40.4"))
        // One row is left because the newest fix is held back on the last batch.
        assertEquals(1L, app.locationDB.size())
    }

    @Test
    fun unkReplyUnregistersTheDeviceAndKeepsTheQueue() {
        // Only the local flag is set, without the credentials or device registration that the test
        // above sets up.
        app.isRegistered = true
        queue(40.40, 120)
        queue(40.41, 60)
        val queued = app.locationDB.size()
        runSender()
        assertFalse(app.isRegistered)
        // The queue size is unchanged, so nothing was removed as sent.
        assertEquals(queued, app.locationDB.size())
        val title = app.getString(R.string.device_unregistered_title)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .any { it.extras.getString(Notification.EXTRA_TITLE) == title })
    }
}
