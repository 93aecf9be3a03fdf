/*
 * Builds a CheckIn from a point of interest, an optional group, a location fix and the user's
 * input, inserts it through the DAO, and returns the generated id together with the entity that
 * now carries that id.
 */
package com.obvobex.info.androidtracker.db

import android.location.Location
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import java.util.UUID

class CheckInRepository(private val checkInDao: CheckInDao) {
    fun storeCheckIn(
        timestamp: Long,
        commentStr: String,
        poi: Poi,
        poiGroup: PoiGroup?,
        picturePath: String?,
        signatureUriPath: String?,
        location: Location,
        checkInType: CheckIn.Type,
    ): Pair<Long, CheckIn> {
        // A missing server id becomes -1, and a missing group becomes -1 ids and an empty name.
        // Location floats are widened to Double, status 2 marks the row as not yet sent, and each
        // call gets a new random GUID.
        val checkIn  = CheckIn(
            timestamp = timestamp,

            poiId = poi.serverId ?: -1L,
            poiIdLocal = poi.localId,
            poiName = poi.name,

            poiGroupId = poiGroup?.serverId ?: -1L,
            poiGroupLocalId = poiGroup?.localId ?: -1L,
            poiGroupName = poiGroup?.name ?: "",

            locationLatitude = location.latitude,
            locationLongitude = location.longitude,
            locationAccuracy = location.accuracy.toDouble(),
            locationBearing = location.bearing.toDouble(),
            locationSpeed = location.speed.toDouble(),

            photoPath = picturePath,

            signatureUriPath = signatureUriPath,

            comment = commentStr,

            type = checkInType,

            status = 2,

            guid = UUID.randomUUID().toString()
        )

        val checkInId = checkInDao.insert(checkIn)

        // Room does not write the generated key into the passed object, so it is copied back here
        // before the entity is returned.
        checkIn.id = checkInId

        return Pair(checkInId, checkIn)
    }
}
