/*
 * Room converter that maps SyncStatus to its stored integer and back.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.TypeConverter

class SyncStatusConverter {

    /**
     * Linear search over the enum; any other integer, e.g. 7, reads back as UNKNOWN and is then
     * written as -1.
     */
    @TypeConverter
    fun fromInt(value: Int): SyncStatus = SyncStatus.values().find { it.value == value } ?: SyncStatus.UNKNOWN

    @TypeConverter
    fun toInt(status: SyncStatus) = status.value

}
