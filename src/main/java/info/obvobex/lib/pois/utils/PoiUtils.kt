package info.obvobex.lib.pois.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.google.maps.android.SphericalUtil
import info.obvobex.lib.pois.models.Poi
import kotlin.math.roundToInt

/**
 * Geometry of POIs. Corners are "lng lat" pairs joined by commas, optionally wrapped as in
 * "POLYGON((lng lat,...))".
 */
class PoiUtils {
    companion object {
        /**
         * The box around the circle of a round POI, or around the polygon of any other, widened by
         * [radius] metres on every side (so a polygon's bounds with radius 0 are those of its
         * corners). A polygon without readable corners is treated as a circle around [center].
         */
        fun generateLatLngBounds(center: LatLng, radius: Double, corners: String, isRound: Boolean): LatLngBounds {
            val points = (if (isRound) emptyList() else parseCorners(corners)).ifEmpty { listOf(center) }
            val box = LatLngBounds.builder().apply { points.forEach { include(it) } }.build()
            return LatLngBounds.builder()
                .include(SphericalUtil.computeOffset(box.southwest, radius, 180.0))
                .include(SphericalUtil.computeOffset(box.southwest, radius, 270.0))
                .include(SphericalUtil.computeOffset(box.northeast, radius, 0.0))
                .include(SphericalUtil.computeOffset(box.northeast, radius, 90.0))
                .build()
        }

        /**
         * In range means inside the POI's bounds, the same test the stored POIs are searched with.
         */
        fun isInRangeOfPoi(latLng: LatLng, poi: Poi): Boolean =
            generateLatLngBounds(LatLng(poi.latitude, poi.longitude), poi.radius, poi.corners, poi.isRound)
                .contains(latLng)

        /**
         * Inside the circle, or inside or on the edge of the polygon. A polygon without readable
         * corners contains nothing.
         */
        fun isInsidePoi(location: LatLng, poi: Poi): Boolean {
            if (poi.isRound) {
                return SphericalUtil.computeDistanceBetween(location, LatLng(poi.latitude, poi.longitude)) <= poi.radius
            }
            val vertices = parseCorners(poi.corners)
            return PolyUtil.containsLocation(location, vertices, true) || PolyUtil.isLocationOnEdge(location, vertices, true)
        }

        /**
         * Metres from [location] to the edge of the circle or to the nearest side of the polygon
         * (to the centre when the polygon has no readable corners).
         */
        fun shortestDistanceToGeofence(location: LatLng, poi: Poi): Int {
            val center = LatLng(poi.latitude, poi.longitude)
            val vertices = if (poi.isRound) emptyList() else parseCorners(poi.corners)
            val distance = when {
                poi.isRound -> SphericalUtil.computeDistanceBetween(location, center) - poi.radius
                vertices.isEmpty() -> SphericalUtil.computeDistanceBetween(location, center)
                // The last side closes the polygon, from the last corner back to the first.
                else -> vertices.indices.minOf { PolyUtil.distanceToLine(location, vertices[it], vertices[(it + 1) % vertices.size]) }
            }
            return distance.coerceAtLeast(0.0).roundToInt()
        }

        internal fun parseCorners(corners: String): List<LatLng> {
            val data = if (corners.contains("((")) corners.substring(corners.indexOf("((") + 2, corners.lastIndexOf("))")) else corners
            return data.split(",").mapNotNull { corner ->
                val coordinates = corner.trim().split(" ").mapNotNull { it.toDoubleOrNull() }
                if (coordinates.size == 2) LatLng(coordinates[1], coordinates[0]) else null
            }
        }
    }
}
