/*
 * Room converter that stores a Map<String, String> as Gson JSON; a null column reads as an empty
 * map and a null map is written as "{}".
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.google.common.reflect.TypeToken
import com.google.gson.Gson

class StringMapConverter {

    @TypeConverter
    fun fromString(value: String?): Map<String, String> {
        return if (value == null) mapOf() else Gson().fromJson(value, object :
            TypeToken<Map<String?, String?>?>() {}.type)
    }

    @TypeConverter
    fun fromStringMap(map: Map<String, String>?): String {
        return if (map == null) "{}" else Gson().toJson(map)
    }
}
