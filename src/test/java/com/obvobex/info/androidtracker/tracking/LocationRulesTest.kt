/*
 * Unit-checks three location rules without starting the app. LocationFilter.partition splits
 * queued rows into kept and skipped ones, skipLastLocation holds back the newest row, and
 * isBetterLocation compares a new fix with the last one. row builds a DBLocation from a
 * semicolon-separated string that carries the time, latitude and event. fix builds a PlainLocation
 * at one fixed point with a given time and accuracy.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.models.DBLocation
import info.obvobex.locationrepository.PlainLocation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the upload queue filters and batches locations by. */
@RunWith(RobolectricTestRunner::class)
class LocationRulesTest {

    private fun row(t: Long, lat: Double, event: Int = 1) =
        DBLocation(t, ";$t;$lat;-3.7038;0;1;0.0;8;$event;-1.0").also { it.event = event }

    private fun fix(t: Long, accuracy: Double) =
        PlainLocation("gps", t, t, 40.4168, -3.7038, 0.0, true, accuracy, 0.0, 0.0, 0, false)

    @Test
    fun aSingleJumpIsSkippedWithThePointAfterIt() {
        // The middle row is 0.01 degrees of latitude, about 1.1 km, away from its neighbours after
        // only 1000 ms. So it is skipped together with the row after it, while the first row is
        // kept.
        val (_, skipped) = LocationFilter().partition(null, listOf(row(1000, 40.4), row(2000, 40.41), row(3000, 40.4001)))
        assertEquals(listOf(2000L, 3000L), skipped.map { it.timestamp })
    }

    @Test
    fun newestFixIsHeldBackOnlyOnTheLastBatchUnlessStillStopped() {
        // true marks the last batch. There the newest row is dropped, while on other batches it is
        // kept, and it is also kept when its event is RSN_STILL_STOPPED.
        assertEquals(1, listOf(row(1, 40.4), row(2, 40.4)).skipLastLocation(true).size)
        assertEquals(2, listOf(row(1, 40.4), row(2, 40.4)).skipLastLocation(false).size)
        assertEquals(2, listOf(row(1, 40.4), row(2, 40.4, ATLocation.RSN_STILL_STOPPED)).skipLastLocation(true).size)
    }

    @Test
    fun olderOrVeryInaccurateFixesAreNotBetter() {
        val last = fix(100_000, 10.0)
        // An older fix loses even with better accuracy. A newer fix with accuracy 600 loses
        // against the last fix's 10, while one with 20 wins.
        assertFalse(fix(90_000, 5.0).isBetterLocation(last))
        assertFalse(fix(110_000, 600.0).isBetterLocation(last))
        assertTrue(fix(110_000, 20.0).isBetterLocation(last))
    }
}
