/*
 * Room table row and parcelable value for an image URI linked to a POI by local and server IDs,
 * with sync status defaulting to SYNCED.
 */
package com.obvobex.info.androidtracker.db

import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.parcelize.Parcelize

@Parcelize
@Entity
data class PoiImage (
  @PrimaryKey(autoGenerate = true)
  var localId: Long = 0L,
  var serverID: Long? = null,
  var uri: String,
  var localPoiId: Long = 0L,
  var poiId: Long = 0L,
  var status: SyncStatus = SyncStatus.SYNCED,
    /**
     * Whether the image has been marked as removed.
     */
    var isRemoved: Boolean = false
) : Parcelable
