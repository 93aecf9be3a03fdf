/*
 * Converts Long lists to and from comma-separated strings.
 */
package com.obvobex.info.androidtracker.db.converters

import kotlin.text.Regex

class RecurrenceConverters {
    /**
     * Example: "1 , 2,,3" gives [1, 2, 3]; blank pieces are dropped.
     */
    fun stringToLongList(value: String?): List<Long>? {
        return value
                ?.split(Regex("\\s*,\\s*"))
                ?.filter {it.isNotEmpty()}?.map { it.toLong() }
    }

    fun longListToString(formIds: List<Long>?): String {
        return formIds?.joinToString() ?: ""
    }
}
