/*
 * Room converter between a List<Long> and comma-separated text.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter

class NullableLongListConverters {

    @TypeConverter
    fun stringToLongList(value: String?): List<Long>? {
        return value?.split("\\s*,\\s*".toRegex())?.filter { it.isNotEmpty() }?.map { it.toLong() }
    }

    @TypeConverter
    fun longListToString(longList: List<Long>?): String {
        // joinToString separates with ", ", and the reader strips blanks around commas, so [1, 2]
        // is stored as "1, 2" and reads back intact; null is written as "" and so reads back as an
        // empty list.
        return longList?.joinToString() ?: ""
    }
}
