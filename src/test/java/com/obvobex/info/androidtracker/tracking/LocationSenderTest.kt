package com.obvobex.info.androidtracker.tracking

import android.app.NotificationManager
import android.content.Intent
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.tracking.db.locationDB
import info.obvobex.locationrepository.PlainLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class LocationSenderTest : AppTest() {

    private fun queue(lat: Double, secondsAgo: Int) {
        val now = System.currentTimeMillis()
        val fix = PlainLocation("gps", now, now - secondsAgo * 1000L, lat, -3.7038, 0.0, true, 8.0, 0.0, 0.0, 0, false)
        val before = app.locationDB.size()
        LocationSender.addLocationToQueue(app, ATLocation(app, fix))
        waitFor { (app.locationDB.size() > before).takeIf { it } }
    }

    /** Runs the upload pass LocationSenderDriver enqueued, as the job scheduler would. */
    private fun runSender() {
        val sender = Robolectric.buildService(LocationSender::class.java).create().get()
        LocationSender::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
            .apply { isAccessible = true }.invoke(sender, Intent())
    }

    @Test
    fun queuedLocationsReachTheServerButTheNewestIsHeldBack() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        app.api.registerDeviceWithCode("123456", app.uniqueID)
        queue(40.40, 120)
        queue(40.41, 60)
        runSender()
        assertTrue(server.rows("locations").contains("40.4"))
        assertEquals(1L, app.locationDB.size())
    }

    @Test
    fun unkReplyUnregistersTheDeviceAndKeepsTheQueue() {
        app.isRegistered = true
        queue(40.40, 120)
        queue(40.41, 60)
        runSender()
        assertFalse(app.isRegistered)
        assertEquals(2L, app.locationDB.size())
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isNotEmpty())
    }
}
