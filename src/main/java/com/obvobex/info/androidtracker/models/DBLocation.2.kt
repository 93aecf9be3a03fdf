package com.obvobex.info.androidtracker.models

import android.database.Cursor

/**
 * Reads the row the cursor is on. Every listed column must be in the projection, or
 * getColumnIndexOrThrow throws IllegalArgumentException.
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
