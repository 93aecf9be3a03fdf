/*
 * Room converter that stores a list of form ids as comma-separated text; neither direction accepts
 * null.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter

class FormIdsConverter {

    @TypeConverter
    fun stringToFormIdsArray(value: String): ArrayList<Long> {
        // An empty string splits into one empty piece, which the filter drops, so "" reads back as
        // an empty list.
        return value.split("\\s*,\\s*".toRegex()).filter { it.isNotEmpty() }.mapTo(arrayListOf()) { it.toLong() }
    }

    @TypeConverter
    fun formIdsListToString(formIds: ArrayList<Long>): String {
        var result = ""
        for (index in formIds.indices) {
            if (index > 0)
                result += ","
            result += formIds[index].toString()
        }
        return result
    }
}
