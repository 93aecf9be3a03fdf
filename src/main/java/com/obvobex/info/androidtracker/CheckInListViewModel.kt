package com.obvobex.info.androidtracker

import android.Manifest
import android.content.Context
import android.content.res.Resources
import android.location.Location
import android.location.LocationManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.toLatLng
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.PoiWithDistance
import com.obvobex.info.androidtracker.tracking.isBetterLocation
import com.obvobex.info.androidtracker.utils.LocationUtils
import com.obvobex.info.androidtracker.utils.PermissionUtils
import java.util.LinkedList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Keeps the POIs near the user for check-in. The list starts empty and reloads whenever the chosen
 * current location changes.
 */
class CheckInListViewModel(
        val resources: Resources,
        val app: TrackerApp,
        val poiRepository: LibraryPoiRepository) : ViewModel() {
    private val loadPoisTask = Job()
    /**
     * All POI loads share this one Job and start on the main thread; only the repository query
     * moves to IO.
     */
    private val loadPoisScope = CoroutineScope(Dispatchers.Main + loadPoisTask)

    /**
     * This is the default maximum distance from a POIs location
     * to the user so we can show the user the POI to check-in
     * to. The event POI distance buffer preference overrides it.
     */
    internal var defaultPoiMaxDistance: Int =
            app.getPrefs().eventPoiDistBuffer ?: resources.getInteger(R.integer.max_distance_to_poi_for_checkins)

    val places = MutableLiveData<List<PoiWithDistance>>()

    var mCurrentLocation: Location? = null

    init {
        // Observers see an empty list, not null, until the first load finishes.
        places.postValue(emptyList())
        mCurrentLocation = bestLocation()

    }

    /**
     * Order of preference is the GPS last-known fix, then the network fix, then the tracking
     * service location. Returns null if none exists.
     */
    private fun bestLocation(): Location? {
        // The last location from the tracking service is used as the fallback
        val lastLocation = app.getLastLocation()

        // Then, we want to get the last known location from GPS or network, and use it if available
        if (hasPermissions()) {
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            try {
                // getLastKnownLocation throws IllegalArgumentException for an unknown provider.
                // That is logged and the tracking service location is used instead.
                val lastKnownGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                val lastKnownWifiLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                // GPS first
                if (lastKnownGpsLocation != null) {
                    return lastKnownGpsLocation
                }

                // Network next
                if (lastKnownWifiLocation != null) {
                    return lastKnownWifiLocation
                }
            } catch (ex: IllegalArgumentException) {
                Log.wtf("Failed to get last location", ex)
            }
        }

        // Finally, return the lastLocation
        return lastLocation
    }

    /**
     * Using all known locations, determine which ones to use for finding POIs
     * based on proximity
     */
    private fun determineLocationsToUse(): List<LatLng> {
        // First, we have the current location from the tracking service
        // and additionally, the last location that we loaded - if it isn't too far away,
        // it's likely also to be OK to use
        val result = LinkedList<LatLng>()
        // The result may be empty and may hold near-duplicates. The order is current location,
        // GPS, network, then the service location.
        if (mCurrentLocation != null) {
            result.add(mCurrentLocation!!.toLatLng())
        }
        val lastLocation = app.getLastLocation()

        // Then, we want to get the last known location both from network and GPS, check which one is
        // better, and use it if available
        var bestLastKnownLocation: Location? = null
        if (hasPermissions()) {
            val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager

            try {
                val lastKnownGpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                val lastKnownWifiLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                // Add all possible locations - the ones that are not too good for POIs
                // will be filtered out by location method

                // We also add both locations as they should be accurate to different degrees :-)
                if (lastKnownGpsLocation != null) {
                    result.add(lastKnownGpsLocation.toLatLng())
                }
                if (lastKnownWifiLocation != null) {
                    result.add(lastKnownWifiLocation.toLatLng())
                }

                // And, get the better location
                bestLastKnownLocation = if (lastKnownGpsLocation != null && lastKnownWifiLocation != null) {
                    // Both fixes exist, so isBetterLocation picks one. Otherwise whichever is
                    // non-null is taken, or null.
                    if (lastKnownWifiLocation.isBetterLocation(lastKnownGpsLocation)) lastKnownWifiLocation else lastKnownGpsLocation
                } else {
                    // OK, if one exists, show it
                    if (lastKnownGpsLocation != null) lastKnownGpsLocation else lastKnownWifiLocation
                }
            } catch (ex: IllegalArgumentException) {
                Log.wtf("Failed to get last location", ex)
            }
        }

        // After that, it's a bit like the "bestLocation" thing
        val locationsAreClose = if (bestLastKnownLocation != null) {
            // Check if we should use the last location
            if (lastLocation != null) {
                // For example, 120 m apart keeps the service location and 200 m drops it.
                SphericalUtil.computeDistanceBetween(
                        LatLng(bestLastKnownLocation.getLatitude(), bestLastKnownLocation.getLongitude()),
                        LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())) <= 150  /* in meters - so a lot */
            } else {
                // No last location, so use the best last location
                true
            }
        } else {
            // OK, no last known location, so use the locations that we have
            false
        }

        // The last location is only used if it is close to the best last known location,
        // or if there is no last known location at all
        if (locationsAreClose) {
            if (lastLocation != null)
                result.add(lastLocation.toLatLng())
        } else if (bestLastKnownLocation == null) {
            if (lastLocation != null)
                result.add(lastLocation.toLatLng())
        }

        return result
    }

    private fun hasPermissions(): Boolean {
        // Check if we have the fine location permission
        return PermissionUtils.hasPermission(app, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    fun loadPlaces() {
        val locations = determineLocationsToUse()
        // The current location wins. The location list is only queried when the current location
        // is null.
        val location = mCurrentLocation?.toLatLng()

        loadFromDB(location,locations)
    }

    /**
     * With a location [location] and a list of [locations] find the POI from the Db
     * that are in the area. If no [location] is supplied, use [locations] instead
     */
    private fun loadFromDB(location: LatLng?, locations: List<LatLng>) {
        loadPoisScope.launch {
            // Results from the list query get distance 0 and are sorted by area instead.
            val poisList: List<PoiWithDistance>? = withContext(Dispatchers.IO) {
                if (location != null) {
                    // Try the most accurate location first...
                    poiRepository.poisInRange(
                            location,
                            defaultPoiMaxDistance.toDouble())
                } else {
                    // Otherwise, use the list of last known locations
                    poiRepository.poisInRange(
                            locations,
                            defaultPoiMaxDistance.toDouble()).map { poi -> PoiWithDistance(poi, 0) }.sortedBy { poi -> poi.poi.area }
                }
            }
            // This runs on the main dispatcher, so value is set directly rather than posted.
            places.value = poisList
        }
    }

    /**
     * Ignores null fixes and fixes with accuracy worse than 100 m. A better fix replaces the
     * current one, and triggers a reload, only if it is not practically the same place. The first
     * accepted fix always reloads.
     */
    fun setNewLocation(location: Location?) {
        // Do not save or do anything if there is no location
        if (location == null) return

        // If the location is too wrong to be true, do not use it at all
        if (location.accuracy > LOCATION_MAX_ACCURACY) {
            return
        }

        val oldLocation = mCurrentLocation

        if (oldLocation == null) {
            mCurrentLocation = location

            // Reload the locations for the new location
            loadPlaces()
        } else {
            if (location.isBetterLocation(oldLocation)) {
                val locationsTooClose = LocationUtils.isPracticallyTheSameLocation(
                        location,
                        oldLocation)

                // If the locations are too close, we continue gathering more information for this location
                if (!locationsTooClose) {
                    mCurrentLocation = location

                    // Reload the locations for the new location
                    loadPlaces()
                }
            } else {
                // Old location was better so no need to kill the battery
            }
        }
    }


    override fun onCleared() {
        super.onCleared()
        loadPoisTask.cancel()
    }

    companion object {
        /**
         * Accuracy radius in meters, as Location.accuracy reports it.
         */
        private const val LOCATION_MAX_ACCURACY = 100.0
    }
}
