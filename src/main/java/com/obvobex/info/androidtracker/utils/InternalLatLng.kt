package com.obvobex.info.androidtracker.utils

/**
 * A coordinate in degrees for MapUtils' own geodesic math.
 */
data class InternalLatLng(val latitude: Double, val longitude: Double)
