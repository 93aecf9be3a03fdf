/*
 * Room converter that stores a Joda LocalDateTime as a Long built by the models extension toEpoch,
 * imported here as toEpochMillis, and reads it back with epochToLocalDateTime; null passes
 * through.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.obvobex.info.androidtracker.models.epochToLocalDateTime
import com.obvobex.info.androidtracker.models.toEpoch as toEpochMillis
import org.joda.time.LocalDateTime

class LocalDateTimeConverter {

    @TypeConverter
    fun toLocalDate(epoch: Long?): LocalDateTime? {
        return epoch?.epochToLocalDateTime()
    }

    @TypeConverter
    fun toEpoch(date: LocalDateTime?): Long? {
        return date?.toEpochMillis()
    }
}
