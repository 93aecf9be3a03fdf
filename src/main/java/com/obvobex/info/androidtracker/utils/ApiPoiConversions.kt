package com.obvobex.info.androidtracker.utils

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.ApiPoi
import com.obvobex.info.androidtracker.models.ApiPoiGroup
import info.obvobex.lib.pois.utils.PoiUtils

/** A group as the server sends it, not stored yet (no local id). */
fun ApiPoiGroup.toPoiGroup() = PoiGroup(serverId = id, name = name, color = color)

fun List<ApiPoiGroup>.toPoiGroupList() = map { it.toPoiGroup() }

/** POIs as the server sends them, not stored yet: no local ids; the polygon keeps only the text between "((" and "))". */
fun List<ApiPoi>.toPoiList() = map { it.toPoi() }

private fun ApiPoi.toPoi(): Poi {
    val localCorners = if (corners.contains("((")) corners.substring(corners.indexOf("((") + 2, corners.lastIndexOf("))")) else corners
    val bounds = PoiUtils.generateLatLngBounds(LatLng(latitude, longitude), radius, localCorners, isRound == 1)
    val fields: Map<String, String> = Gson().fromJson(customFields.ifEmpty { "{}" }, object : TypeToken<Map<String, String>>() {}.type)
    return Poi(
        0, serverID, name, latitude, longitude, radius, isRound, null, groupID, localCorners, area, remoteId, type, address,
        contact, fields, bounds.southwest.latitude, bounds.southwest.longitude, bounds.northeast.latitude,
        bounds.northeast.longitude, useAsAddress = useAsAddress == 1
    )
}
