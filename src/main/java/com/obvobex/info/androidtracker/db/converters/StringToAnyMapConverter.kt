/*
 * Room converter that stores a Map<String, Any> as JSON using one Gson per converter instance; a
 * null column reads as an empty map and a null map is written as "{}".
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.ToNumberPolicy
import com.google.gson.reflect.TypeToken

class StringToAnyMapConverter {

    // Numbers without a fraction are read as Long instead of Double
    val gson: Gson = GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()

    @TypeConverter
    fun fromString(value: String?): Map<String, Any> {
        // With LONG_OR_DOUBLE set, {"a": 3, "b": 1.5} reads back with a as the Long 3 and b as the
        // Double 1.5.
        return if (value == null) mapOf() else gson.fromJson(value, object : TypeToken<Map<String?, Any?>?>() {}.type)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, Any>?): String {
        return if (map == null) "{}" else gson.toJson(map)
    }
}
