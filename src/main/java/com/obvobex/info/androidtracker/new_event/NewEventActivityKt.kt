/*
 * Formats a Location as "latitude, longitude" with seven decimals and a dot separator regardless
 * of locale.
 */
package com.obvobex.info.androidtracker.new_event

import android.location.Location

internal fun Location.toLatLngString(): String {
    val longitude = String.format("%.7f", this.longitude).replace(",", ".")
    val latitude = String.format("%.7f", this.latitude).replace(",", ".")
    return "$latitude, $longitude"
}
