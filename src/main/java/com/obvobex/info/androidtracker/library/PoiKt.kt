/*
 * Converts between the library's poi model and the Room Poi entity. It also converts between a
 * polygon's corners text and map points. Vertex text is a comma-separated list of "longitude
 * latitude" pairs, optionally wrapped in an outer "((...))". serializeVertices writes that form,
 * and parseVertices reads it back into LatLng values, with latitude and longitude swapped into
 * LatLng order.
 */
@file:JvmName("PoiKt")

package com.obvobex.info.androidtracker.library

import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log
import info.obvobex.lib.pois.utils.PoiUtils

internal fun Poi.serializeVertices(): String {
    return vertices.joinToString(",") { "${it.longitude} ${it.latitude}" }
}

/**
 * Round pois have no vertices, so they return an empty list. Blank corners are logged and also
 * give an empty list.
 */
internal fun Poi.parseVertices(): List<LatLng> {
    val points = when {
        isRound != 0 -> emptyList()
        else -> when {
            corners.isBlank() -> {
                Log.wtf("Poi with isRound=0 and blank corners $this")
                emptyList()
            }

            else -> {
                val data = when {
                    // Takes the text between the first "((" and the last "))". For example,
                    // "POLYGON((20 10,21 11))" gives "20 10,21 11", which parses to LatLng(10, 20)
                    // and LatLng(11, 21).
                    corners.contains("((") -> corners.substring(corners.indexOf("((") + 2, corners.lastIndexOf("))"))
                    else -> corners
                }
                data.split(",").mapNotNull { corner ->
                    val coordinates = corner.split(" ")
                    when (coordinates.size) {
                        2 -> LatLng(coordinates[1].toDouble(), coordinates[0].toDouble())
                        else -> {
                            Log.wtf("Invalid point \"$corner\" in corners=\"$corners\" for poiId=$serverId")
                            null
                        }
                    }
                }.also {
                    // Logging happens here only when at least one corner was present and every one
                    // failed.
                    if (it.isEmpty()) Log.wtf("Failed to parse corners for poi $this")
                }
            }
        }
    }

    return points
}

/**
 * Converts model Poi to db Poi, with bounds generated from its center, radius, corners and
 * isRound property.
 */
fun info.obvobex.lib.pois.models.Poi.toDbPoi(): Poi {
    val center = LatLng(latitude, longitude)
    val bounds = PoiUtils.generateLatLngBounds(center, radius, corners, isRound)
    // A localId of -1 becomes 0, and isRound becomes 1 or 0 to match the isRound checks in the
    // queries and in parseVertices. type is always 0. The bounds' corners fill the four columns
    // read by the spatial queries in PoiDao.
    return Poi(
        localId = if (this.localId == -1L) 0L else this.localId,
        serverId = this.serverId,
        name = this.name,
        latitude = this.latitude,
        longitude = this.longitude,
        radius = this.radius,
        isRound = if (this.isRound) 1 else 0,
        localGroupId = this.localGroupId,
        serverGroupId = this.serverGroupId,
        corners = this.corners,
        area = this.area,
        remoteId = this.remoteId,
        type = 0,
        contact = this.contact,
        customFields = this.customFields,
        southWestLatitude = bounds.southwest.latitude,
        southWestLongitude = bounds.southwest.longitude,
        northEastLatitude = bounds.northeast.latitude,
        northEastLongitude = bounds.northeast.longitude,
        useAsAddress = this.useAsAddress,
    )
}
