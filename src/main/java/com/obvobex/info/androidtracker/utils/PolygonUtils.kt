package com.obvobex.info.androidtracker.utils

import com.google.android.gms.maps.model.LatLng
import kotlin.math.cos

object PolygonUtils {
    /**
     * The point of the polygon's outline nearest to location, found on each edge in a plane around
     * location (longitudes scaled by the cosine of its latitude); location itself without vertices.
     */
    fun closestLocationToPolygon(location: LatLng, vertices: List<LatLng>): LatLng {
        val scale = cos(Math.toRadians(location.latitude))
        var closest = location
        var best = Double.MAX_VALUE
        for (i in vertices.indices) {
            val a = vertices[i]
            val b = vertices[(i + 1) % vertices.size]
            val ax = (a.longitude - location.longitude) * scale
            val ay = a.latitude - location.latitude
            val dx = (b.longitude - location.longitude) * scale - ax
            val dy = b.latitude - location.latitude - ay
            val length = dx * dx + dy * dy
            val t = if (length == 0.0) 0.0 else (-(ax * dx + ay * dy) / length).coerceIn(0.0, 1.0)
            val x = ax + t * dx
            val y = ay + t * dy
            if (x * x + y * y < best) {
                best = x * x + y * y
                closest = LatLng(location.latitude + y, location.longitude + x / scale)
            }
        }
        return closest
    }
}
