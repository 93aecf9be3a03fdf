/*
 * Converts between a List<Int> and comma-joined text for Room, keeping null as null.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter

class CustomEventConverters {

    @TypeConverter
    fun stringToIntList(value: String?): List<Int>? {
        // Blanks around commas and empty pieces are dropped, so "1, 2,,3" reads as [1, 2, 3].
        return value?.split("\\s*,\\s*".toRegex())?.filter { it.isNotEmpty() }?.map { it.toInt() }
    }

    @TypeConverter
    fun intListToString(list: List<Int>?): String? {
        return list?.joinToString(",")
    }
}
