/*
 * Drives TrackingService under Robolectric and checks what it records from the input it receives.
 * Each test creates the service and then feeds it input through Robolectric shadows: a simulated
 * GPS fix, a mock fix, or a connectivity broadcast with no active network. It then polls with
 * AppTest's waitFor until the effect shows up in one of three places. These are the last-location
 * repository, the queued rows of locationDB, or a notification posted to NotificationManager.
 * Nothing is asserted at the moment the input is given, because the test goes by what can be
 * observed once the service has handled it.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.location.Location
import android.net.ConnectivityManager
import android.location.LocationManager
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.tracking.db.locationDB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class TrackingServiceTest : AppTest() {

    @Test
    fun gpsFixIsQueuedAndKeptAsLastLocation() {
        val lm = app.getSystemService(LocationManager::class.java)
        // The GPS provider is switched on before the service is created, and both GPS tests keep
        // this order.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(TrackingService::class.java).create()
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 40.4168; longitude = -3.7038; accuracy = 8f; time = System.currentTimeMillis()
        })
        assertEquals(40.4168, waitFor { app.lastLocationRepository.getLastLocation() }.plainLocation.latitude, 1e-4)
        // The queued row's locationStr is searched for the latitude preceded by a semicolon, and
        // only its first three decimals are matched, so extra digits in the stored text do not
        // matter.
        waitFor { app.locationDB.getOldestLocations(10).find { it.locationStr.contains(";40.416") } }
    }

    @Test
    fun lostConnectionIsQueuedAsAnEvent() {
        Robolectric.buildService(TrackingService::class.java).create()
        // A null active network reads as no connection at all, and the CONNECTIVITY_ACTION
        // broadcast that follows makes the service look at it.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        // removeFlags strips the flag bits from the stored event, so the reason can be compared
        // with RSN_INTERNET_LOST on its own.
        waitFor { app.locationDB.getOldestLocations(10).find { ATLocation.removeFlags(it.event) == ATLocation.RSN_INTERNET_LOST } }
    }

    @Test
    fun mockFixPostsTheMockLocationWarning() {
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        Robolectric.buildService(TrackingService::class.java).create()
        shadowOf(lm).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            // isMock marks the fix as coming from a mock provider, so the test only passes once a
            // notification whose title is the mock-locations warning is posted.
            latitude = 40.4168; longitude = -3.7038; accuracy = 8f; time = System.currentTimeMillis(); isMock = true
        })
        val title = app.getString(R.string.mock_locations_warning_title)
        waitFor { shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .find { it.extras.getString(Notification.EXTRA_TITLE) == title } }
    }
}
