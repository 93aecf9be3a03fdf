/*
 * Looks up library POIs inside the given map bounds, passing 50 as the repository's second
 * argument, and returns null without any lookup when bounds are null.
 */
package com.obvobex.info.androidtracker

import com.google.android.gms.maps.model.LatLngBounds
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.library.Poi

suspend fun loadPoisInsideBounds(bounds: LatLngBounds?, app: TrackerApp): List<Poi>? {
    if (bounds == null) {
        return null
    }

    return app.libraryPoiRepository.getPoisInsideBounds(bounds, 50)
}
