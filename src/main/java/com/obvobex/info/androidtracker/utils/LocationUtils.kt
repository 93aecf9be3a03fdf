/*
 * Treats two fixes as one when latitude and longitude each differ by under 0.00002 degrees,
 * accuracy by under 1 m, and time by under 20 s.
 */
package com.obvobex.info.androidtracker.utils

import android.location.Location

object LocationUtils {

    fun isPracticallyTheSameLocation(location: Location, lastKnownLocation: Location): Boolean {
        return Math.abs(location.latitude - lastKnownLocation.latitude) < 0.00002 &&
                Math.abs(location.longitude - lastKnownLocation.longitude) < 0.00002 &&
                Math.abs(location.accuracy - lastKnownLocation.accuracy) < 1.0 &&
                Math.abs(location.time - lastKnownLocation.time) < 20000
    }
}
