package com.obvobex.info.androidtracker.db

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Class used to store in PendingCustomEvent table
 */
@Entity(tableName = "PendingCustomEvent")
class CustomEventEntity (
        @PrimaryKey(autoGenerate = true) var id: Long = 0,
        val reasonId: Int,
        val timestamp: Long,
        val poiId: Long?,
        val poiIdLocal: Long?,
        val poiName: String?,
        val poiGroupId: Long?,
        val poiGroupLocalId: Long?,
        val poiGroupName: String?,
        val locationLatitude: Double,
        val locationLongitude: Double,
        val locationAccuracy: Double,
        val locationBearing: Double,
        val locationSpeed: Double,
        val photoPath: String?,
        val signaturePath: String?,
        val comment: String?,
        val status: Int,
        val guid: String
) {
}
