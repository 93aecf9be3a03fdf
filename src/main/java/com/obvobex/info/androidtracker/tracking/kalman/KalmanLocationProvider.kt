/*
 * Smooths raw Android location fixes with three one-dimensional Kalman trackers, one each for
 * latitude, longitude and altitude. Construction registers the provider for GPS and/or network
 * updates according to useProvider, and close() unregisters it. Each fix updates the trackers and
 * possibly the last accurate fix. The combined location takes its position from the trackers and
 * its speed, bearing and times from that fix. It reaches the client listener only when the time
 * and distance thresholds pass.
 */
package com.obvobex.info.androidtracker.tracking.kalman

import android.location.Location
import android.location.LocationManager
import android.os.Bundle

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.tracking.log.ATLog
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import info.obvobex.locationrepository.providers.kalman.Tracker1D
import info.obvobex.locationrepository.toPlainLocation

/**
 * Kalman filter location provider.
 */
class KalmanLocationProvider(private val locationManager: LocationManager,
                             private val useProvider: UseProvider = UseProvider.GPS_AND_NET,
                             private val minTimeFilter: Long,
                             private val minTimeGpsProvider: Long = minTimeFilter / 2,
                             private val minTimeNetProvider: Long = minTimeFilter,
                             private val minDistance: Float = 0F,
                             private val forwardProviderUpdates: Boolean = false,
                             private val clientLocationListener: LocationListener)
    : android.location.LocationListener {

    /**
     * Allows results slightly early: with minTimeFilter 10 000 ms, a result is sent once more than
     * 9000 ms have passed since the last one sent.
     */
    val minTimeThreshold = minTimeFilter * 0.9

    /**
     * Created lazily from the first fix, so they stay null until a location arrives.
     */
    private var latitudeTracker: Tracker1D? = null
    private var longitudeTracker: Tracker1D? = null
    private var altitudeTracker: Tracker1D? = null

    /**
     * Supplies speed, bearing and times for the combined location. GPS fixes always replace it.
     */
    private var lastAccurateLocation: PlainLocation? = null
    private var lastSentLocation: PlainLocation? = null
    private var predicted: Boolean = false

    companion object {
        private val TIME_STEP = 1.0
        private val COORDINATE_NOISE = 3.596313778377164E-5
        private val ALTITUDE_NOISE = 10.0
        private val METER_TO_DEG = 8.99078444594291E-6
        private val DEG_TO_METER = 111225.0
    }

    /**
     * Receives the combined locations, and also the raw ones when forwardProviderUpdates is set.
     */
    interface LocationListener {
        fun onLocationChanged(location: PlainLocation)
    }

    /**
     * Updates are requested as soon as the object is built; close() is the only place that stops
     * them.
     */
    init {
        start()
    }

    /**
     * A missing provider is logged and skipped, so with GPS_AND_NET the provider can still run on
     * the other one. Distance filtering is left to minDistance here, so 0f is passed to the
     * location manager.
     */
    private fun start() {
        val availableProviders = locationManager.getProviders(false)
        if (useProvider == UseProvider.GPS || useProvider == UseProvider.GPS_AND_NET) {
            if (availableProviders.contains(LocationManager.GPS_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeGpsProvider, 0f, this)
            } else {
                Log.e("GPS provider is not available, tracking functionality will be limited")
            }
        }
        if (useProvider == UseProvider.NET || useProvider == UseProvider.GPS_AND_NET) {
            if (availableProviders.contains(LocationManager.NETWORK_PROVIDER)) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeNetProvider, 0f, this)
            } else {
                Log.e("NETWORK provider is not available, tracking functionality will be limited")
            }
        }
    }

    fun close() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(locationInput: Location) {
        locationChanged(locationInput.toPlainLocation())
    }

    /**
     * The first combined result always passes the time check, because the last sent time defaults
     * to 0.
     */
    internal fun locationChanged(location: PlainLocation) {
        logRawLocation(location)

        val updated = update(location)
        val timeDifference = location.timeProcessed - (lastSentLocation?.timeProcessed ?: 0)
        // Measures from the combined position to the raw fix. With no combined result, minDistance
        // is used so the check passes, but sendLocation ignores null.
        val distance = updated?.distanceTo(location) ?: minDistance
        if (timeDifference > minTimeThreshold && distance >= minDistance) {
            sendLocation(updated)
        }
    }

    /**
     * Feeds one fix into each tracker and returns the combined location, or null if not yet
     * available.
     */
    private fun update(location: PlainLocation): PlainLocation? {
        val accuracy = location.accuracy.toDouble()

        val lat = location.latitude
        val latTargetNoise = accuracy * METER_TO_DEG
        if (latitudeTracker == null) {
            latitudeTracker = Tracker1D(TIME_STEP, COORDINATE_NOISE).also { it.setState(lat, 0.0, latTargetNoise) }
        }
        // Each fix runs a predict step and then an update step with noise scaled from the fix's
        // accuracy.
        latitudeTracker!!.predict(0.0)
        latitudeTracker!!.update(lat, latTargetNoise)

        val lng = location.longitude
        // Scales the longitude noise by the cosine of the latitude. At 60° this gives half the
        // latitude noise for the same accuracy.
        val lngTargetNoise = Math.cos(Math.toRadians(location.latitude)) * accuracy * METER_TO_DEG

        if (longitudeTracker == null) {
            longitudeTracker = Tracker1D(TIME_STEP, COORDINATE_NOISE).also { it.setState(lng, 0.0, lngTargetNoise) }
        }
        longitudeTracker!!.predict(0.0)
        longitudeTracker!!.update(lng, lngTargetNoise)

        val alt = location.altitude
        val altTargetNoise = accuracy
        if (altitudeTracker == null) {
            altitudeTracker = Tracker1D(TIME_STEP, ALTITUDE_NOISE).also { it.setState(alt, 0.0, accuracy) }
        }
        altitudeTracker!!.predict(0.0)
        altitudeTracker!!.update(alt, altTargetNoise)

        // The raw fix reaches the client before any combined one produced from it.
        if (forwardProviderUpdates) {
            // pass the original location to the client listener
            clientLocationListener.onLocationChanged(location)
        }
        // With minTimeGpsProvider 5000, a network fix at 6000 ms replaces a GPS fix from 0 ms, but
        // one at 3000 ms does not.
        if (location.provider == LocationManager.GPS_PROVIDER || lastAccurateLocation == null) {
            lastAccurateLocation = location
        } else if (location.timestamp - lastAccurateLocation!!.timestamp > minTimeGpsProvider) {
            // last accurate location is older than minTimeGpsProvider, replace it
            lastAccurateLocation = location
        }

        return getCurrentLocation()
    }

    override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        // status changes are ignored
    }

    override fun onProviderEnabled(provider: String) {
        Log.v("Provider is enabled: $provider")
    }

    override fun onProviderDisabled(provider: String) {
        Log.e("Provider is disabled: $provider")
    }

    /**
     * Null until all three trackers and a last accurate fix exist, which is true after the first
     * update.
     */
    private fun getCurrentLocation(): PlainLocation? {
        if (latitudeTracker == null || longitudeTracker == null || altitudeTracker == null || lastAccurateLocation == null) {
            return null
        }
        val lat = latitudeTracker!!.position
        val lng = longitudeTracker!!.position
        val alt = altitudeTracker!!.position
        val speed = lastAccurateLocation!!.speed
        val bearing = lastAccurateLocation!!.bearing
        // The latitude tracker's accuracy, in degrees, is converted to metres with DEG_TO_METER.
        val accuracy = latitudeTracker!!.accuracy * DEG_TO_METER
        return PlainLocation(
            provider = "kalman",
            timeProcessed = lastAccurateLocation!!.timeProcessed,
            timestamp = lastAccurateLocation!!.timestamp,
            latitude = lat,
            longitude = lng,
            altitude = alt,
            hasAccuracy = true,
            accuracy = accuracy,
            speed = speed,
            elapsedRealtimeNanos = lastAccurateLocation!!.elapsedRealtimeNanos,
            isFromMockProvider = lastAccurateLocation!!.isFromMockProvider,
            bearing = bearing
        )
    }

    /**
     * Remembers what was sent, so the next time check measures from it.
     */
    private fun sendLocation(location: PlainLocation?) {
        location?.let {
            lastSentLocation = it
            clientLocationListener.onLocationChanged(it)
        }
    }
}

/**
 * Always writes a debug log line, and adds a persistent LOCATION-RAW entry only when ATLog
 * persistence is on.
 */
private fun logRawLocation(location: PlainLocation) {
    Log.d("Raw location:\n" + location + "\n")
    if (ATLog.isPersistLog()) {
        ATLog.d("LOCATION-RAW", "$location,")
    }
}
