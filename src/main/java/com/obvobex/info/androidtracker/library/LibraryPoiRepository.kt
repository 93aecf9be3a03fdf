package com.obvobex.info.androidtracker.library

import com.google.android.gms.maps.model.LatLng
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.obvobex.info.androidtracker.db.SyncStatus
import com.obvobex.info.androidtracker.models.ReferencePoint
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.utils.PoiUtils
import com.obvobex.info.androidtracker.db.PoiImage as ImagePoi
import info.obvobex.lib.pois.models.Poi as LibPoi
import info.obvobex.lib.pois.models.PoiImage as LibPoiImage

internal fun ImagePoi.toLibPoiImage() =
    PoiImage(
        localId,
        serverID,
        uri,
        localPoiId,
        poiId,
        isRemoved
    )

fun LibPoiImage.toPoiImage(status: SyncStatus) =
    ImagePoi(
        localId,
        serverID,
        uri,
        localPoiId,
        poiId,
        status,
        isRemoved
    )

fun ReferencePoint.toPoi(): Poi {
    // Null corners become an empty string, so the string checks below never see null.
    var localCorners = (if (corners == null) "" else corners)

    // Keeps only the text between the first "((" and the last "))". For example, "POLYGON((1 2, 3
    // 4))" gives "1 2, 3 4".
    if (localCorners.contains("((")) {
        localCorners = localCorners.substring(
            localCorners.indexOf("((") + 2,
            localCorners.lastIndexOf("))")
        )
    }

    val bounds =
        PoiUtils.generateLatLngBounds(
            LatLng(latitude, longitude),
            radius,
            localCorners, isRound
        )

    val gson = Gson()
    // TypeToken keeps the generic type, so Gson builds a Map<String, String>. Absent custom fields
    // parse from "{}" as an empty map.
    val customFieldsType = object : TypeToken<Map<String, String>>() {}.type
    val jsonString = customFields?.toString() ?: "{}"
    val customFields:Map<String, String> = gson.fromJson(jsonString, customFieldsType)

    // A negative reference id becomes a null server id.
    return Poi(
        localId, if (id < 0) null else id, name, latitude, longitude, radius, if (isRound) 1 else 0,
        localGroupID, groupID,
        localCorners, area, remoteId = remoteId,
        type, address,
        contact, customFields,
        bounds.southwest.latitude, bounds.southwest.longitude,
        bounds.northeast.latitude, bounds.northeast.longitude,
        eventId, useAsAddress == 1,
    )
}

fun Poi?.toLibPoi(): LibPoi? = if (this == null) {
    null
} else LibPoi(
    localId,
    serverId,
    name,
    latitude,
    longitude,
    radius,
    isRound == 1,
    localGroupId,
    serverGroupId,
    corners,
    area,
    remoteId = remoteId,
    contact,
    true,
    customFields
)

/**
 * Returns 0 when the location is inside the geofence, otherwise the shortest distance to it.
 */
fun Poi.distanceToLocation(location: LatLng): Int{
    // toLibPoi returns null only for a null receiver, so this !! cannot fail.
    val libPoi = this.toLibPoi()!!

    return if(PoiUtils.isInsidePoi(location, libPoi)){
        0
    }else{
        PoiUtils.shortestDistanceToGeofence(location, libPoi)
    }
}
