@file:JvmName("MapUtilsKt")

package com.obvobex.info.androidtracker.utils

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.library.Poi
import info.obvobex.mapskit.MapView
import kotlin.math.max

/**
 * Each comma-separated corner is "longitude latitude", so the second part becomes latitude.
 * Entries with fewer than two space-separated parts are dropped.
 */
private fun generateVertices(poi: Poi): List<LatLng> {
    return poi.corners.split(",").map { coor ->
        coor.split(" ").let { if (it.size > 1) LatLng(it[1].toDouble(), it[0].toDouble()) else null }
    }.filterNotNull()
}

internal fun LatLng.toInternal(): InternalLatLng {
    return InternalLatLng(this.latitude, this.longitude)
}

/**
 * The radius shrinks by insideDelta but never below RADIUS_DELTA. Example: radius 100 tests as 95
 * m.
 */
fun LatLng.isInsidePoi(poi: Poi, insideDelta: Double = MapUtils.RADIUS_DELTA): Boolean {
    return if (poi.isRound == 1) {
        MapUtils.isInsideCircular(toInternal(), InternalLatLng(poi.latitude, poi.longitude), max(MapUtils.RADIUS_DELTA, poi.radius - insideDelta))
    } else if (poi.corners.isNotBlank()) {
        MapUtils.isInsidePolygonal(this, generateVertices(poi))
    } else
        false
}

/**
 * Get closest point at the edge of a POI or closest location on the polygon if the POI is polygonal.
 * @param insideDelta Distance inside the edge of a round POI at which the point is placed.
 */
fun LatLng.closestPointAtTheEdgeOfPoi(poi: Poi, insideDelta: Double = max(10.0, poi.radius * 0.05)): LatLng {
    // The default insideDelta is the larger of 10 m and 5% of the radius. Example: radius 400
    // gives 20 m.
    return if (poi.isRound == 1) {
        val poiLocation = InternalLatLng(poi.latitude, poi.longitude)
        MapUtils.closestPointToCircle(toInternal(), poiLocation, poi.radius, insideDelta)
    } else if (poi.corners.isNotBlank()) {
        PolygonUtils.closestLocationToPolygon(this, generateVertices(poi))
    } else LatLng(poi.latitude, poi.longitude)
}

/** Saves the map's state in the bundle that [outState] holds under [key], where onCreate reads it back. */
fun MapView.saveInstanceState(outState: Bundle, key: String) {
    onSaveInstanceState(outState.getBundle(key) ?: Bundle().also { outState.putBundle(key, it) })
}
