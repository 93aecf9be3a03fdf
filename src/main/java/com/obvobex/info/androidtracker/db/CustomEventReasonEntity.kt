/*
 * Room table row for a custom event reason, holding its display data, the POI ids it applies to,
 * and which forms, photo and signature it requires.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "CustomEventReason")
class CustomEventReasonEntity(
        @PrimaryKey val id: Int,
        val name: String,
        val description: String,
        val iconId: Int,
        val iconColor: String,
        @ColumnInfo(name = "poiIds") val poiIds: List<Int>?,
        @ColumnInfo(name = "requiredFormIds") val requiredFormIds: List<Int>,
        @ColumnInfo(name = "requirePhoto") val requirePhoto: Boolean,
        @ColumnInfo(name = "requireSignature") val requireSignature: Boolean
)
