/*
 * Holds one check-in as a Room row that can also be passed in a Parcel, copying the point of
 * interest, group and location values as they were at check-in time.
 */
package com.obvobex.info.androidtracker.db

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

/**
 * id stays null until Room generates it on insert, and it is a var so the caller can set it
 * afterwards.
 */
@Parcelize
@Entity
data class CheckIn(
    @PrimaryKey(autoGenerate = true)
    var id: Long? = null,

    var timestamp: Long,

    val poiId: Long,
    val poiIdLocal: Long,
    val poiName: String,

    val poiGroupId: Long,
    val poiGroupLocalId: Long,
    val poiGroupName: String,

    val locationLatitude: Double,
    val locationLongitude: Double,
    val locationAccuracy: Double,
    val locationBearing: Double,
    val locationSpeed: Double,

    val photoPath: String?,

    val signatureUriPath: String?,

    val comment: String?,

    val type: Type,

    // Bitmask; 2 = not yet sent to the server
    val status: Int,

    val guid: String
) : Parcelable {
    /**
     * The outcome of the check-in, passed through unchanged from the repository's caller.
     */
    enum class Type {
        EFFECTIVE,
        NOT_EFFECTIVE,
        NONE
    }
}
