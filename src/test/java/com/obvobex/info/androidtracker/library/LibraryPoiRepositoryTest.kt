/*
 * Checks that the POI library loads only the POIs inside a map's bounds: three are stored, and two
 * fall inside the box.
 */
package com.obvobex.info.androidtracker.library

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.storeServerPoi
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class LibraryPoiRepositoryTest : AppTest() {

    @Test
    fun onlyPoisInsideTheVisibleBoundsAreLoaded() {
        logIn()
        listOf(1L, 2L, 3L).forEach { storeServerPoi(it) }
        val bounds = LatLngBounds(LatLng(40.416, -3.705), LatLng(40.418, -3.702))
        // The 50 is passed through as-is with the bounds; the third POI is outside the box.
        val inside = runBlocking { app.libraryPoiRepository.getPoisInsideBounds(bounds, 50) }
        assertEquals(setOf("Central Depot", "Cafe Sol"), inside.map { it.name }.toSet())
    }
}
