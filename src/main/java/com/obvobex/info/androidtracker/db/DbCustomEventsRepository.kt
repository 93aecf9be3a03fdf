/*
 * Builds a pending custom event from the caller's reason, POI, location and attachments, saves it
 * through CustomEventsDao and reads it back by id.
 */
package com.obvobex.info.androidtracker.db

import android.location.Location
import android.net.Uri
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import java.util.UUID

class DbCustomEventsRepository(
        private val customEventsDao: CustomEventsDao
) {
    private fun insertCustomEvent(customEventEntity: CustomEventEntity): Long = customEventsDao.insert(customEventEntity)

    fun storeCustomEvent(
            reasonId: Int,
            timestamp: Long,
            comment: String,
            poi: Poi?,
            poiGroup: PoiGroup?,
            location: Location,
            photoPath: String?,
            signatureUri: Uri?,
            placeName: String?
    ): CustomEventEntity {
        // Location accuracy, bearing and speed are Floats widened to Double; with no POI, poiName
        // falls back to placeName while the server and local ids stay null.
        return CustomEventEntity(
                reasonId = reasonId,
                timestamp = timestamp,
                poiId = poi?.serverId,
                poiIdLocal = poi?.localId,
                poiName = poi?.name ?: placeName,
                poiGroupId = poiGroup?.serverId,
                poiGroupLocalId = poiGroup?.localId,
                poiGroupName = poiGroup?.name,
                locationLatitude = location.latitude,
                locationLongitude = location.longitude,
                locationAccuracy = location.accuracy.toDouble(),
                locationBearing = location.bearing.toDouble(),
                locationSpeed = location.speed.toDouble(),
                photoPath = photoPath,
                signaturePath = signatureUri?.toString(),
                comment = comment,
                status = 2,
                guid = UUID.randomUUID().toString()
        ).apply {
            // The row is inserted inside apply and its generated id written back, so the returned
            // entity carries the database id rather than 0; each call also gets a fresh random
            // guid.
            id = insertCustomEvent(this)
        }
    }

    fun getById(id: Long) = customEventsDao.getById(id)
}
