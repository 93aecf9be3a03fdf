/*
 * Room converter that stores a Joda LocalDate as yyyy-MM-dd text, which LocalDate.parse reads
 * back; null stays null.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import org.joda.time.LocalDate

class LocalDateConverter {

    @TypeConverter
    fun toLocalDate(dateString: String?): LocalDate? {
        return dateString?.let { LocalDate.parse(it) }
    }

    @TypeConverter
    fun toDateString(date: LocalDate?): String? {
        return date?.toString("yyyy-MM-dd")
    }
}
