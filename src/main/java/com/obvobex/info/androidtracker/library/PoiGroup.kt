/*
 * Room entity for the poiGroups table, parcelable for Android bundles; localId 0 lets Room
 * generate it on insert.
 */
package com.obvobex.info.androidtracker.library

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity(tableName = "poiGroups")
data class PoiGroup(
    @PrimaryKey(autoGenerate = true) val localId: Long = 0L,
    var serverId: Long?, var name: String, var color: String, val eventId: Long? = null,
): Parcelable
