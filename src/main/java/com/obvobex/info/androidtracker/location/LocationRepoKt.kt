/*
 * Converts a PlainLocation back into an android.location.Location, copying provider, time,
 * position and elapsed realtime, with accuracy, bearing and speed narrowed to Float.
 */
@file:JvmName("LocationRepoKt")

package com.obvobex.info.androidtracker.location

import android.location.Location
import info.obvobex.locationrepository.PlainLocation

fun PlainLocation.toLocation(): Location{
    return Location(provider).also {
        it.time = timestamp
        it.latitude = latitude
        it.longitude = longitude
        it.altitude = altitude
        it.accuracy = accuracy.toFloat()
        it.bearing  = bearing.toFloat()
        it.speed = speed.toFloat()
        it.elapsedRealtimeNanos = elapsedRealtimeNanos

    }
}
