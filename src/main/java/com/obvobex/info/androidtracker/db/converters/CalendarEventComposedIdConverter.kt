/*
 * Room type converter that stores a CalendarEventComposedId column as Gson JSON text and rebuilds
 * the object from that text; null stays null in both directions.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.obvobex.info.androidtracker.models.CalendarEventComposedId

class CalendarEventComposedIdConverter {

    @TypeConverter
    fun stringToCalendarEventComposedId(value: String?): CalendarEventComposedId? {
        return value?.let { Gson().fromJson(it, CalendarEventComposedId::class.java) }
    }

    @TypeConverter
    fun calendarEventComposedIdToString(calendarEventComposedId: CalendarEventComposedId?): String? {
        return calendarEventComposedId?.let { Gson().toJson(it) }
    }
}
