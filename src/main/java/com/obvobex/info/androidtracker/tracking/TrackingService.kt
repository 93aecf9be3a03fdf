package com.obvobex.info.androidtracker.tracking

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager

import androidx.core.content.ContextCompat

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.tracking.log.ATLog

import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation

import org.jetbrains.anko.locationManager

/**
 * This wrapper passes its own 60000 ms default, so ATLocation callers get a one-minute
 * "significantly newer" window, not the 900000 ms default of the PlainLocation version.
 */
fun ATLocation.isBetterLocation(
    lastLocationSent: ATLocation?,
    significantlyNewerDelta: Long = 60000L
) = plainLocation.isBetterLocation(lastLocationSent?.plainLocation, significantlyNewerDelta)

/**
 * As with isBetterLocation, this wrapper passes its own 60000 ms default instead of the 900000 ms
 * one.
 */
fun ATLocation.isBetterLocationNew(
    lastLocationSent: ATLocation?,
    significantlyNewerDelta: Long = 60000L
) = plainLocation.isBetterLocationNew(lastLocationSent?.plainLocation, significantlyNewerDelta)

/**
 * Determines whether one Location reading is better than the current Location fix
 *
 * @param lastLocationSent The current Location fix, to which we want to compare the new one
 */
fun Location.isBetterLocation(
    lastLocationSent: Location?,
    significantlyNewerDelta: Long = 60000L
): Boolean {
    // Also uses 60000 ms by default, not the 900000 ms of the PlainLocation overload.
    return this.toPlainLocation().isBetterLocation(lastLocationSent?.toPlainLocation(), significantlyNewerDelta)
}

fun PlainLocation.isBetterLocation(
    lastLocationSent: PlainLocation?,
    significantlyNewerDelta: Long = 900000L
): Boolean {
    // first location
    if (lastLocationSent == null) {
        // With nothing sent yet, any reading is accepted, even a very inaccurate one.
        return true
    }
    val lastTimestamp = lastLocationSent.timestamp
    val currentTimestamp = timestamp
    val timeDelta = currentTimestamp - lastTimestamp
    // If the new location is significantly more recent than the older it's a better
    val isSignificantlyNewer = timeDelta > significantlyNewerDelta
    // If the time delta is positive it is newer
    val isNewer = timeDelta > 0

    val accuracyBody = accuracy
    // toInt() truncates toward zero, so 60.9 against 10.0 gives 50, which does not exceed the
    // minimum threshold of 50.
    val accuracyDelta = (accuracyBody - lastLocationSent.accuracy).toInt()

    // Determine location quality using a combination of timeliness, precision and distance
    val isAccurate = accuracyBody < 50
    val isMoreAccurate = accuracyDelta <= 0
    //allow more change worse location when time goes on
    val worseAccuracyThreshold = Math.max(
        50L,
        200 * (timeDelta / 60000)
    )
    val isSignificantlyLessAccurate = accuracyDelta > worseAccuracyThreshold

    val distanceTo = distanceTo(lastLocationSent)

    //Check to reject old locations
    if (!isNewer && distanceTo < 1000.0f) {
        logV("isBetterLocation false: is NOT newer" +
                " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo")
        return false
    }
    // Checked before every acceptance branch, so a reading above 500 is rejected whatever its age
    // or distance.
    if (accuracyBody > 500.0) {
        logV(
            "isBetterLocation false: newer but not accurate" +
                    " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        return false
    } else if (isAccurate) {
        logV(
            "isBetterLocation true: newer and accurate " +
                    "isAccurate=$isAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isMoreAccurate) {
        logV(
            "isBetterLocation true: newer and more accurate " +
                    "isMoreAccurate=$isMoreAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (!isSignificantlyLessAccurate) {
        logV(
            "isBetterLocation true: newer and not significantly less accurate " +
                    "isSignificantlyLessAccurate=$isSignificantlyLessAccurate timeDelta=$timeDelta accuracy=$accuracyBody " +
                    "accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
    } else if (distanceTo > 1000.0f) {
        logV(
            "isBetterLocation true: newer and moved significantly " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isSignificantlyNewer) {
        logV(
            "isBetterLocation true: significantly newer and not dramatically less accurate " +
                    "isSignificantlyNewer=$isSignificantlyNewer last=$lastTimestamp current=$currentTimestamp " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        // If it's been more than the significant time delta since the current location, use the new location because the newer is better
    } else {
        logV(
            "isBetterLocation false: in newer but worse " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
        return false
    }
    return true
}

/**
 * Determines whether one Location reading is better than the current Location fix
 *
 * @param lastLocationSent The current Location fix, to which we want to compare the new one
 */
fun PlainLocation.isBetterLocationNew(
    lastLocationSent: PlainLocation?,
    significantlyNewerDelta: Long = 900000L
): Boolean {
    // first location
    if (lastLocationSent == null) {
         return true
    }
    val lastTimestamp = lastLocationSent.timestamp
    val currentTimestamp = timestamp
    val timeDelta = currentTimestamp - lastTimestamp
    // If the new location is significantly more recent than the older it's a better
    val isSignificantlyNewer = timeDelta > significantlyNewerDelta
    // If the time delta is positive it is newer
    val isNewer = timeDelta > 0

    val accuracyBody = accuracy
    val accuracyDelta = (accuracyBody - lastLocationSent.accuracy).toInt()

    // Determine location quality using a combination of timeliness, precision and distance
    val isAccurate = accuracyBody < 50
    val isMoreAccurate = accuracyDelta <= 0
    //allow more change worse location when time goes on
    val worseAccuracyThreshold = Math.max(
        50L,
        200 * (timeDelta / 60000)
    )
    val isSignificantlyLessAccurate = accuracyDelta > worseAccuracyThreshold

    // Unlike isBetterLocation, this version has no branch that accepts a large move. Distance only
    // lets an older fix pass the first check.
    val distanceTo = distanceTo(lastLocationSent)

    //Check to reject old locations
    if (!isNewer && distanceTo < 1000.0f) {
        logV("isBetterLocation false: is NOT newer" +
                " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo")
        return false
    }
    if (accuracyBody > 500.0) {
        logV(
            "isBetterLocation false: newer but not accurate" +
                    " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        return false
    } else if (isAccurate) {
        logV(
            "isBetterLocation true: newer and accurate " +
                    "isAccurate=$isAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isMoreAccurate) {
        logV(
            "isBetterLocation true: newer and more accurate " +
                    "isMoreAccurate=$isMoreAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (!isSignificantlyLessAccurate) {
        logV(
            "isBetterLocation true: newer and not significantly less accurate " +
                    "isSignificantlyLessAccurate=$isSignificantlyLessAccurate timeDelta=$timeDelta accuracy=$accuracyBody " +
                    "accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
    } else if (isSignificantlyNewer) {
        logV(
            "isBetterLocation true: significantly newer and not dramatically less accurate " +
                    "isSignificantlyNewer=$isSignificantlyNewer last=$lastTimestamp current=$currentTimestamp " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        // If it's been more than the significant time delta since the current location, use the new location because the newer is better
    } else {
        logV(
            "isBetterLocation false: in newer but worse " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
        return false
    }
    return true
}

@Suppress("SameParameterValue")
private fun logV(msg: String, tag: String = "LOCATION-TRACKER", persist: Boolean = true) {
    Log.v("$tag $msg", persist = persist)
}

internal fun logInputLocations(locations: List<PlainLocation>) {
    Log.d("Input locations:\n$locations\n")
    // The debug line is always written. The joined copy is persisted only when ATLog allows it.
    if (ATLog.isPersistLog()) {
        ATLog.d(
            "LOCATION-INPUT",
            locations.joinToString(
                separator = ",\n",
                prefix = "\n",
                postfix = "\n"
            )
        )
    }
}

/**
 * This never returns null. It tries GPS, then network, then the stored last location, and falls
 * back to ATLocation.fakePlainLocation().
 */
fun Context.getBestRecentLocation(): PlainLocation {
    val app = applicationContext as TrackerApp
    // This is read before the permission check, so the stored fallback is available even without
    // location permission.
    val lastLocation = LastLocationRepository(app.preferences).lastLocation

    val lastKnownLocation =
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The system last-known fixes are queried only with fine location permission granted.
            // Otherwise the stored location is used.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } else {
            null
        }
    return lastKnownLocation?.toPlainLocation(System.currentTimeMillis()) ?: lastLocation?.plainLocation ?: ATLocation.fakePlainLocation()
}
