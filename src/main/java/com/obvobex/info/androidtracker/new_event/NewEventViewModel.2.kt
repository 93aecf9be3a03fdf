package com.obvobex.info.androidtracker.new_event

import androidx.exifinterface.media.ExifInterface
import com.google.gson.Gson
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.ReferencePoint
import info.obvobex.formslib.models.FormSummaryDAO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Returns the clockwise rotation in degrees from the EXIF orientation tag. It returns 0 when the
 * file can't be opened, the tag is absent or normal, or it holds a flip or transpose value.
 */
suspend fun getRotation(path: String): Int {
    var rotate = 0
    // The file is read on the IO dispatcher, and any exception while opening it gives 0 instead of
    // propagating.
    val exif = withContext(Dispatchers.IO) {
        try {
            ExifInterface(path)
        } catch (e: Exception) {
            null
        }
    } ?: return 0

    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
        ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
        ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
    }
    return rotate
}
fun Poi.toReferencePoint(): ReferencePoint {
    // Gson serialises the custom fields once, and the same text is kept both as a string and as a
    // parsed JSONObject.
    val customFieldsStr = Gson().toJson(customFields)
    val customFieldsJson = JSONObject(customFieldsStr)

    val referencePoint = ReferencePoint()
    // -1 stands for a missing server id here and for the missing group ids below.
    referencePoint.id = serverId?:-1L
    referencePoint.localId = localId
    referencePoint.name = name
    referencePoint.latitude = latitude
    referencePoint.longitude = longitude
    referencePoint.radius = radius
    referencePoint.isRound = isRound() == 1
    referencePoint.localGroupID = localGroupId ?: -1
    referencePoint.groupID = serverGroupId ?: -1
    referencePoint.corners = corners
    referencePoint.setArea(area)
    referencePoint.type = type
    referencePoint.contact = contact
    referencePoint.setRemoteId(remoteId)
    referencePoint.vertices = vertices
    referencePoint.customFieldsStr = customFieldsStr
    referencePoint.customFields = customFieldsJson
    return referencePoint
}

fun FormSummaryDAO.hasPoiOrPoiGroup(): Boolean{
    // True when at least one of the two id lists has an entry.
    return !(poiIds.isNullOrEmpty() && poiGroupIds.isNullOrEmpty())
}

fun FormSummaryDAO.containsPoiOrPoiGroup(poi: Poi?, poiGroup: PoiGroup?): Boolean{
    // A null poi or group becomes -1, so it matches only a list that itself holds -1.
    return poiIds?.contains(poi?.serverId ?: -1) == true ||
            poiGroupIds?.contains(poiGroup?.serverId ?: -1) == true
}
