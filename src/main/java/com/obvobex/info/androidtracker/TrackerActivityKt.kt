/*
 * Helpers for formatting map coordinates and for converting GoogleMap map types into mapskit
 * types.
 */
package com.obvobex.info.androidtracker

import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import info.obvobex.mapskit.factory.Maps

fun LatLng.toLatLngString() : String {
    // Seven decimals with the decimal comma forced to a dot. For example, LatLng(52.2, 21.0) gives
    // "52.2000000, 21.0000000" even in comma-decimal locales.
    return "${String.format("%.7f", latitude).replace(",", ".")}, " +
            "${String.format("%.7f", longitude).replace(",", ".")}"
}

/**
 * Any other GoogleMap.MAP_TYPE_* than HYBRID falls back to NORMAL.
 */
fun Int.toMapKitType() = if (this == GoogleMap.MAP_TYPE_HYBRID)
        Maps.Type.SATELLITE
        else Maps.Type.NORMAL
