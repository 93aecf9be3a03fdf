/*
 * Room converter that stores CheckIn.Type as its enum name; a null column reads as NONE and a null
 * type is written as "NONE".
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.obvobex.info.androidtracker.db.CheckIn

class CheckInTypeConverter {

    @TypeConverter
    fun toType(value: String?): CheckIn.Type {
        return if (value == null) CheckIn.Type.NONE else CheckIn.Type.valueOf(value)
    }

    @TypeConverter
    fun toString(value: CheckIn.Type?): String {
        return value?.name ?: "NONE"
    }
}
