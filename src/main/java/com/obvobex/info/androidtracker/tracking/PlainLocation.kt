package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.utils.LocationJavaUtils

data class PlainLocation(
    val provider: String,
    val timeProcessed: Long,
    var timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val hasAccuracy: Boolean,
    val accuracy: Float,
    val bearing: Float,
    val speed: Float,
    val elapsedRealtimeNanos: Long,
    val isFromMockProvider: Boolean
) {
    /**
     * Uses latitude and longitude only; altitude and accuracy of both points are ignored.
     */
    fun distanceTo(otherLocation: PlainLocation): Float
            = LocationJavaUtils.computeDistanceAndBearing(latitude, longitude, otherLocation.latitude, otherLocation.longitude).distance
}
