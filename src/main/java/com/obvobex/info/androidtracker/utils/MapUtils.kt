package com.obvobex.info.androidtracker.utils

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.PolyUtil
import com.obvobex.info.androidtracker.library.Poi
import kotlin.math.max

/**
 * Class that encapsulates raw functions.
 */
object MapUtils {
    /**
     * Minimum radius in metres for circular inside tests, and the default distance inside the edge
     * for closest points.
     */
    const val RADIUS_DELTA = 5.0

    @JvmStatic
    fun isInsideGeofence(location: LatLng, poi: Poi): Boolean {
        // A polygonal poi is tested by its vertices. A round poi with radius 0 or less is never
        // inside.
        return if (poi.isPolygonal) isInsidePolygonal(location, poi.vertices) else
            if (poi.radius > 0.0) isInsideCircular(location.toInternal(), InternalLatLng(poi.latitude, poi.longitude), poi.radius)
            else false
    }

    /**
     * The default near limit is 50 m, measured to the point from getClosestPointToGeofence.
     */
    fun isInsideOrNearGeofence(location: LatLng, poi: Poi, nearDistanceLimit: Double = 50.0): Boolean {
        return isInsideGeofence(location, poi) || isNearGeofence(location, poi, nearDistanceLimit)
    }

    private fun isNearGeofence(location: LatLng, poi: Poi, nearDistanceLimit: Double): Boolean {
        return shortestDistanceToGeofence(location, poi) <= nearDistanceLimit
    }

    internal fun isInsidePolygonal(location: LatLng, vertices: List<LatLng>): Boolean {
        // Both calls use geodesic edges, and a point on an edge counts as inside.
        return (PolyUtil.containsLocation(location, vertices, true) ||
                PolyUtil.isLocationOnEdge(location, vertices, true))
    }

    internal fun isInsideCircular(location: InternalLatLng, poiLocation: InternalLatLng, radius: Double): Boolean {
        var distanceFromTarget =
            LocationJavaUtils.computeDistanceAndBearing(location.latitude, location.longitude, poiLocation.latitude, poiLocation.longitude).distance
        // A radius below RADIUS_DELTA is raised to it, so a 2 m circle is tested as 5 m.
        return distanceFromTarget <= max(RADIUS_DELTA, radius)
    }

    @JvmStatic
    fun getClosestPointToGeofence(location: LatLng, refPoint: Poi): LatLng {
        // Falls back to the poi centre when the poi is neither polygonal nor has a positive
        // radius.
        return if (refPoint.isPolygonal) {
            PolygonUtils.closestLocationToPolygon(location, refPoint.vertices)
        } else if (refPoint.radius > 0.0) {
            val poiLocation = InternalLatLng(refPoint.latitude, refPoint.longitude)
            closestPointToCircle(location.toInternal(), poiLocation, refPoint.radius)

        } else LatLng(refPoint.latitude, refPoint.longitude)
    }

    internal fun closestPointToCircle(origin: InternalLatLng, poiCenter: InternalLatLng, radius: Double, insideDelta: Double = RADIUS_DELTA): LatLng {
        // Places the point on the heading from the centre toward origin, insideDelta metres inside
        // the edge and never past the centre. Example: radius 100 and delta 5 give 95 m from the
        // centre, even when origin is already inside.
        return computeOffset(poiCenter, max(0.0, radius - insideDelta), computeHeading(poiCenter, origin))
    }

    private fun computeOffset(from: InternalLatLng, distance: Double, heading: Double): LatLng {
        // Converts metres to an angle in radians using the mean Earth radius of 6371009 m.
        val distance = distance / 6371009.0
        val heading = Math.toRadians(heading)
        val fromLatitude = Math.toRadians(from.latitude)
        val fromLongitude = Math.toRadians(from.longitude)
        val cosDistance = Math.cos(distance)
        val sinDistance = Math.sin(distance)
        val sinFromLatitude = Math.sin(fromLatitude)
        val cosFromLatitude = Math.cos(fromLatitude)
        val sinLatitude = cosDistance * sinFromLatitude + sinDistance * cosFromLatitude * Math.cos(heading)
        val dLongitude =
            Math.atan2(sinDistance * cosFromLatitude * Math.sin(heading), cosDistance - sinFromLatitude * sinLatitude)
        return LatLng(
            Math.toDegrees(Math.asin(sinLatitude)),
            Math.toDegrees(fromLongitude + dLongitude))
    }

    /**
     * Returns the heading from one LatLng to another LatLng. Headings are expressed in degrees
     * clockwise from North. This function returns the initial heading. Can be useful to compute the rotation angle for
     * markers on a map.
     *
     * @param from The LatLng which represents the start point.
     * @param to The LatLng which represents the end point.
     * @return The heading in degrees clockwise from north.
     */
    private fun computeHeading(from: InternalLatLng, to: InternalLatLng): Double {
        val fromLatitude = Math.toRadians(from.latitude)
        val fromLongitude = Math.toRadians(from.longitude)
        val latitude = Math.toRadians(to.latitude)
        val longitude = Math.toRadians(to.longitude)
        val dLongitude = longitude - fromLongitude
        val heading = Math.atan2(
            Math.sin(dLongitude) * Math.cos(latitude),
            Math.cos(fromLatitude) * Math.sin(latitude) - Math.sin(fromLatitude) * Math.cos(latitude) * Math.cos(dLongitude))
        // atan2 yields -180 to 180 inclusive. wrap maps exactly 180 to -180.
        return wrap(Math.toDegrees(heading), -180.0, 180.0)
    }

    /**
     * Wraps the given value into the inclusive-exclusive interval between min and max.
     * @param n The value to wrap.
     * @param min The minimum.
     * @param max The maximum.
     */
    private fun wrap(n: Double, min: Double, max: Double): Double {
        // Example: wrap(190, -180, 180) gives -170.
        return if (n >= min && n < max) n else (mod(n - min, max - min) + min)
    }

    /**
     * Returns the non-negative remainder of x / m.
     * @param x The operand.
     * @param m The modulus.
     */
    private fun mod(x: Double, m: Double): Double {
        // Kotlin % keeps the sign of x. Adding m and taking % again makes the result non-negative.
        // Example: mod(-10, 360) gives 350.
        return ((x % m) + m) % m
    }

    /**
     * The bounds cover points distance metres north, east, south and west of latLng, so each side
     * spans about twice distance.
     */
    fun boundsFromPois(latLng: LatLng, distance: Double): LatLngBounds {
        return LatLngBounds.builder()
            .include(computeOffset(latLng.toInternal(), distance, 0.0))
            .include(computeOffset(latLng.toInternal(), distance, 90.0))
            .include(computeOffset(latLng.toInternal(), distance, 180.0))
            .include(computeOffset(latLng.toInternal(), distance, 270.0))
            .build()
    }

    @JvmStatic
    fun shortestDistanceToGeofence(latLng: LatLng, poi: Poi): Float {
        // For a point inside a circular poi this measures to a ring RADIUS_DELTA inside the edge,
        // not zero.
        val closestPoint = getClosestPointToGeofence(latLng, poi)
        return LocationJavaUtils.computeDistanceAndBearing(latLng.latitude, latLng.longitude, closestPoint.latitude, closestPoint.longitude).distance
    }
}
