/*
 * Models a stored location record and builds it from a database cursor row. The constructor takes
 * only the timestamp and the serialized location string. The ids, event code and photo properties
 * are filled in afterwards, as toDBLocation does column by column.
 */
package com.obvobex.info.androidtracker.models

import com.obvobex.info.androidtracker.tracking.ATLocation
import android.database.Cursor

class DBLocation(var timestamp: Long, val locationStr: String) {
    var id: Long = 0
    var checkinID: Long = 0
    var trackerEventID: Long = 0
    var event: Int = 0
    var poiID: Long = 0
    var poiLocalID: Long = 0
    var customEventId : Long = 0
    var imageProps: ImageProps =
            ImageProps()

    override fun toString(): String {
        return "DBLocation[id=$id, timestamp=$timestamp, event=$event]"
    }

    /**
     * Delegates classifying the event code to ATLocation, so it reflects event's current value.
     */
    val isLocationEvent: Boolean
        get() = ATLocation.isLocationEvent(event)
}

/**
 * Reads the row the cursor currently points at, so the caller must move it there first; any
 * missing column name makes getColumnIndexOrThrow throw IllegalArgumentException.
 */
fun Cursor.toDBLocation(): DBLocation {
  val locStrIndex = getColumnIndexOrThrow("str_location")
  val timestamp = getLong(getColumnIndexOrThrow("timestamp"))
  val locStr = getString(locStrIndex)
  return DBLocation(timestamp, locStr).apply {
    imageProps.path = getString(getColumnIndexOrThrow("photo_path"))
    imageProps.rotation = getInt(getColumnIndexOrThrow("photo_orientation"))
    id = getLong(getColumnIndexOrThrow("_id"))
    event = getInt(getColumnIndexOrThrow("event"))
    poiID = getLong(getColumnIndexOrThrow("poi_id"))
    poiLocalID = getLong(getColumnIndexOrThrow("local_poi_id"))
    checkinID = getLong(getColumnIndexOrThrow("check_in_id"))
    trackerEventID = getLong(getColumnIndexOrThrow("tracker_event_id"))
    customEventId = getLong(getColumnIndexOrThrow("custom_event_id"))
  }
}
