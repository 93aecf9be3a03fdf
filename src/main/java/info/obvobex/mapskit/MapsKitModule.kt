package info.obvobex.mapskit

import android.location.Location
import info.obvobex.mapskit.factory.Maps

/**
 * Implemented by the application: the map type the user chose and the last known location.
 */
interface MapsKitModule {
    fun getMapType(): Int
    fun getLastLocation(): Location?
    fun getMapKitType(): Maps.Type
}
