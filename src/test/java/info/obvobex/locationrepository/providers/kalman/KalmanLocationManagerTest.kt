/*
 * Feeds KalmanLocationManager twenty GPS fixes through Robolectric's LocationManager shadow and
 * checks that the filter reduces sideways jitter. Fine location permission is granted before
 * updates are requested. Each fix lies 10 m further north than the last and alternates 30 m east
 * and west. The fixes are one second apart and each has 30 m accuracy. The test passes when every
 * fix produces a callback and the average offset from the meridian after the first five is under a
 * third of the jitter.
 */
package info.obvobex.locationrepository.providers.kalman

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class KalmanLocationManagerTest {

    @Test
    fun smoothsAJumpyTrack() {
        val app: Application = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val received = mutableListOf<PlainLocation>()
        KalmanLocationManager(app).requestLocationUpdates(
            UseProvider.GPS, 0, 0, 0, 0f, LocationCallback { received.add(it) }, false, null)

        // Walking north along the meridian, each fix thrown 30 m east or west of it.
        val jitter = 30 / 111_320.0
        for (i in 0 until 20) {
            shadowOf(locationManager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                latitude = i * 10 / 111_320.0
                longitude = if (i % 2 == 0) jitter else -jitter
                accuracy = 30f
                time = 1_000L * (i + 1)
            })
            // Idling the main looper delivers each fix to the callback before the next one is
            // simulated.
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertEquals(20, received.size)
        // The first five outputs are skipped, so only fixes after the filter has taken in some
        // history are averaged.
        val offTrack = received.drop(5).map { abs(it.longitude) }.average()
        assertTrue("filtered fixes stay ${offTrack / jitter} of the jitter off the track", offTrack < jitter / 3)
    }
}
