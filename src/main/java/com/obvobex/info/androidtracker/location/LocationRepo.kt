/*
 * Supplies device locations through the LocationRepository interface. One-shot lookups read the
 * platform's last known fixes, while continuous updates and their removal go to a lazily built
 * KalmanLocationManager. Both lazy fields are created on first use, so constructing the class
 * touches no system service.
 */
package com.obvobex.info.androidtracker.location

import android.Manifest
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.app.ActivityCompat
import info.obvobex.lib.log.LogModule
import info.obvobex.locationrepository.LocationCallback
import info.obvobex.locationrepository.LocationRepository
import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation
import info.obvobex.locationrepository.providers.UseProvider
import info.obvobex.locationrepository.providers.kalman.KalmanLocationManager
import android.content.Context

class LocationRepo(val context: Context): LocationRepository {
    private val locationProvider by lazy {
        KalmanLocationManager(context) }

    private val locationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }

    override fun determineLocation(suggestedLocation: PlainLocation?): PlainLocation? {
        // Without fine-location permission the method returns null before any LocationManager
        // call, so suggestedLocation is ignored in that case.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) !=  PackageManager.PERMISSION_GRANTED) {
            return null
        }
        val gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
        val network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        // The order is GPS fix, then network fix, then the caller's suggestion, and fix ages are
        // never compared. With no GPS fix but a network fix, the network fix wins even when a
        // suggestion is given.
        return when {
            gps != null -> gps.toPlainLocation()
            network != null -> network.toPlainLocation()
            suggestedLocation != null -> suggestedLocation
            else -> null
        }
    }

    override fun removeLocationUpdates(callback: LocationCallback) {
        locationProvider.removeUpdates(callback)
    }

    override fun requestLocationUpdates(
        interval: Long,
        fastestInterval: Long,
        callback: LocationCallback,
        minDistance: Float
    ) {
        // fastestInterval fills two argument slots. The logger is null when the application
        // context does not implement LogModule.
        locationProvider.requestLocationUpdates(UseProvider.GPS_AND_NET,interval,fastestInterval,fastestInterval,minDistance,callback,true,(context.applicationContext as? LogModule)?.logger )
    }

}
