/*
 * Keeps one Filter per callback, and that Filter is the LocationListener Android calls for each
 * chosen provider. GPS and network fixes for one callback therefore pass through the same pair of
 * Tracker1D instances, one for latitude and one for longitude. Each fix is smoothed, its raw copy
 * optionally forwarded, and the filtered copy sent only when the time and distance gates allow.
 * Fixes arrive on the main looper.
 */
package info.obvobex.locationrepository.providers.kalman

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import info.obvobex.lib.log.Logger
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import info.obvobex.locationrepository.toPlainLocation
import kotlin.math.cos
import kotlin.math.max

/**
 * Listens to Android's GPS and/or network provider and passes each callback the fixes smoothed by
 * a Kalman filter on latitude and longitude. A callback gets a filtered location at most every
 * minTimeFilter ms and only after it moved minDistance metres from the last one it got.
 */
class KalmanLocationManager(context: Context) {
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * Keyed by callback. The value is also the listener registered with locationManager, which is
     * what removeUpdates needs to unregister it.
     */
    private val filters = mutableMapOf<LocationCallback, Filter>()

    /**
     * A callback registered again replaces its earlier request. With forwardProviderUpdates the
     * callback also gets every raw fix.
     */
    @SuppressLint("MissingPermission")
    fun requestLocationUpdates(
        useProvider: UseProvider,
        minTimeFilter: Long,
        minTimeGps: Long,
        minTimeNet: Long,
        minDistance: Float,
        callback: LocationCallback,
        forwardProviderUpdates: Boolean,
        logger: Logger?
    ) {
        // Unregisters any Filter this callback already has, so it is not fed by two listeners, and
        // the new Filter starts with fresh trackers.
        removeUpdates(callback)
        val filter = Filter(minTimeFilter, minDistance, callback, forwardProviderUpdates, logger)
        filters[callback] = filter
        // false lists disabled providers too, so only providers that are absent are skipped below.
        val providers = locationManager.getProviders(false)
        if (useProvider != UseProvider.NET) {
            request(providers, LocationManager.GPS_PROVIDER, minTimeGps, filter, logger)
        }
        if (useProvider != UseProvider.GPS) {
            request(providers, LocationManager.NETWORK_PROVIDER, minTimeNet, filter, logger)
        }
    }

    fun removeUpdates(callback: LocationCallback) {
        filters.remove(callback)?.let { locationManager.removeUpdates(it) }
    }

    @SuppressLint("MissingPermission")
    private fun request(providers: List<String>, provider: String, minTime: Long, filter: Filter, logger: Logger?) {
        if (provider in providers) {
            // A distance of 0 lets every fix reach the filter; minDistance is applied to the
            // filtered positions instead.
            locationManager.requestLocationUpdates(provider, minTime, 0f, filter, Looper.getMainLooper())
        } else {
            logger?.e("Location provider $provider is not available")
        }
    }

    private class Filter(
        private val minTime: Long,
        private val minDistance: Float,
        private val callback: LocationCallback,
        private val forwardProviderUpdates: Boolean,
        private val logger: Logger?
    ) : LocationListener {
        private var latitude: Tracker1D? = null
        private var longitude: Tracker1D? = null
        private var lastSent: PlainLocation? = null

        override fun onLocationChanged(location: Location) {
            val raw = location.toPlainLocation()
            logger?.d("Raw location: $raw")
            if (forwardProviderUpdates) {
                callback.onLocationChanged(raw)
            }
            val filtered = filter(raw)
            val last = lastSent
            // The first filtered fix is always sent. After that both gates must pass: with minTime
            // 5000 and minDistance 10, a fix 3 s after the last sent one is held back even if it
            // is 50 m away.
            if (last == null || (raw.timestamp - last.timestamp >= minTime && filtered.distanceTo(last) >= minDistance)) {
                lastSent = filtered
                callback.onLocationChanged(filtered)
            }
        }

        private fun filter(raw: PlainLocation): PlainLocation {
            // The filters run in degrees; a fix without accuracy counts as 1 m.
            val metres = max(raw.accuracy, 1.0)
            val latNoise = metres * DEGREES_PER_METRE
            // A degree of longitude shrinks with cos(latitude). An accuracy of 10 m is about
            // 0.0000898° of latitude, and at 60° about twice that of longitude.
            val lngNoise = latNoise / cos(Math.toRadians(raw.latitude))
            // Trackers start at the first fix with zero velocity, so the first filtered position
            // equals it. The timeStep of 1.0 makes each fix one step, however long it took to
            // arrive.
            val lat = latitude ?: Tracker1D(1.0, PROCESS_NOISE).also { it.setState(raw.latitude, 0.0, latNoise); latitude = it }
            val lng = longitude ?: Tracker1D(1.0, PROCESS_NOISE).also { it.setState(raw.longitude, 0.0, lngNoise); longitude = it }
            lat.predict(0.0)
            lat.update(raw.latitude, latNoise)
            lng.predict(0.0)
            lng.update(raw.longitude, lngNoise)
            // The timestamp and other fields stay the raw fix's, so the time gate compares raw
            // times. The accuracy comes from the latitude tracker only, converted back to metres.
            return raw.copy(
                provider = "kalman",
                latitude = lat.position,
                longitude = lng.position,
                hasAccuracy = true,
                accuracy = lat.accuracy / DEGREES_PER_METRE
            )
        }
    }

    private companion object {
        const val DEGREES_PER_METRE = 1 / 111_320.0
        /** About 3 m of random movement per fix, in degrees. */
        const val PROCESS_NOISE = 3 * DEGREES_PER_METRE
    }
}
