/*
 * Room converter that keeps a LatestLocation column as Gson JSON text and parses it back on read,
 * with null passing through unchanged both ways.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.obvobex.info.androidtracker.models.LatestLocation

class JobLatestLocationConverter {

    @TypeConverter
    fun stringToLatestLocation(value: String?): LatestLocation? {
        return if (value == null) null else Gson().fromJson(value, LatestLocation::class.java)
    }

    @TypeConverter
    fun latestLocationToString(latestLocation: LatestLocation?): String? {
        return latestLocation?.let { Gson().toJson(it) }
    }
}
