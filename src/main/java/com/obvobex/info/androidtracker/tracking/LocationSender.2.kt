package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.PictureLocator
import com.obvobex.info.androidtracker.models.DBLocation
import com.obvobex.info.androidtracker.tracking.log.ATLog

import info.obvobex.formslib.models.PictureResponseLocator
import info.obvobex.locationrepository.PlainLocation

import java.net.URLEncoder

/**
 * Only on the last page, a final entry that is a location event with any event code other than 77
 * is dropped. Every other list, including an empty one, is returned unchanged.
 */
fun List<DBLocation>.skipLastLocation(isLastPage: Boolean): List<DBLocation> {
    var locations = this
    val last = locations.lastOrNull()
    if (isLastPage && last != null && last.isLocationEvent) {
        val event = last.event
        if (event != 77) {
            val timestamp = last.timestamp
            Log.v("LOCATION-SENDER Skipping sending last location $timestamp", showToast = true)
            locations = locations.dropLast(1)
        }
    }
    return locations
}

/**
 * Entries are joined with the URL-encoded "&" ("%26"). Every entry after the first loses one
 * leading ";", so "a" and ";b" give "a%26b".
 */
fun List<DBLocation>.concatToString() =
        this.joinToString(separator = URLEncoder.encode("&", "UTF-8")) {
            if (indexOf(it) > 0 && it.locationStr.startsWith(";")) {
                it.locationStr.substring(1)
            } else {
                it.locationStr
            }
        }

fun DBLocation.toAtLocation(processedTimestamp: Long = 0L): ATLocation? {
    val locationStrList = this.locationStr.split(";")
    // Needs at least nine ";"-separated fields because the event is field 8; shorter strings give
    // null. Field 0 is never read, and a field that fails to parse becomes 0. Field 4 is divided
    // by 3.6, so 36 becomes 10.0.
    if (locationStrList.size > 8) {
        val plain = PlainLocation(
            provider = "fused",
            scheduledTimestamp = processedTimestamp,
            time_1 = (locationStrList[1]).toLongOrNull() ?: 0L,
            latitude = locationStrList[2].toDoubleOrNull() ?: 0.0,
            longitude = locationStrList[3].toDoubleOrNull() ?: 0.0,
            altitude = 0.0,
            hasAccuracy = true,
            horizontalAccuracy = locationStrList[7].toDoubleOrNull() ?: 0.0,
            dor = locationStrList[6].toDoubleOrNull() ?: 0.0,
            speed_kph = locationStrList[4].toDoubleOrNull()?.div(3.6) ?: 0.0, // kph to m/s
            timeStamp_2 = 0L,
            batterySaver = false
        )
        val atLoc = ATLocation(plainLocation = plain)
        atLoc.setEvent(locationStrList[8].toIntOrNull() ?: 0)
        return atLoc
    }
    return null
}

private fun PictureLocator.toPictureResponseLocator(): PictureResponseLocator {
    return PictureResponseLocator().apply {
        dbID = this@toPictureResponseLocator.dbID
        name = this@toPictureResponseLocator.name
        path = this@toPictureResponseLocator.path
        pid = this@toPictureResponseLocator.pid
        question_id = this@toPictureResponseLocator.question_id
        repetition = this@toPictureResponseLocator.repetition
        timestamp = this@toPictureResponseLocator.timestamp
        uri = this@toPictureResponseLocator.uri
    }
}

private fun logStoredLocations(locations: List<ATLocation>) {
    val plainLocations = locations.map { it.plainLocation }
    Log.d("Stored locations:\n$plainLocations\n")
    if (ATLog.isPersistLog) {
        val t = plainLocations.joinToString(prefix = "\nval locations = listOf(\n", postfix = "\n)\n", separator = ",\n")
        ATLog.d("LOCATION-STORED", t)
    }
}

private fun logLastLocations(lastLocation: ATLocation?) {
    val plain = lastLocation?.plainLocation
    Log.d("Stored LAST locations:\n$plain\n")
    if (ATLog.isPersistLog) {
        ATLog.d("LOCATION-STORED-LAST", "\nval lastLocation = $plain")
    }
}
