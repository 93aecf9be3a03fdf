/*
 * Models a point of interest sent by the server. It is built either by Gson through the field
 * annotations or by the companion's JSON parser, which skips entries lacking an id, name or
 * coordinate. The outline is kept as raw corners text and becomes LatLng vertices only when
 * parseVertices runs. The server keys x and y map to longitude and latitude.
 */
package com.obvobex.info.androidtracker.models

import android.text.TextUtils
import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.obvobex.info.androidtracker.Log
import org.json.JSONArray
import org.json.JSONObject
import java.util.LinkedList

/**
 * The companion parser passes every argument explicitly, so these defaults matter only to other
 * Kotlin callers.
 */
class ApiPoi(
        @field:SerializedName("id")
        val serverID: Long,
        val name: String,
        @field:SerializedName("y")
        val latitude: Double,
        @field:SerializedName("x")
        val longitude: Double,
        val radius: Double = 10.0,
        val corners: String = "",
        val type: Int = 0,
        val contact : String,
        val address: String = "",
        @field:SerializedName("is_round")
        val isRound: Int = 1,
        @field:SerializedName("group_id")
        val groupID: Long = 0,
        @field:SerializedName("custom_fields")
        val customFields: String = "",
        val area: Double,
        var deactivated: Int = 0,
        @field:SerializedName("remote_id")
        val remoteId: String?,
        @field:SerializedName("use_as_address")
        val useAsAddress: Int?
) {
    private var parsed = false
    var synced = false
    /**
     * Stays null until parseVertices runs, then holds the parsed corners in order, possibly none.
     */
    var vertices: ArrayList<LatLng>? = null

    class InvalidPOIException(s: String) : Exception(s)

    /**
     * Rebuilds vertices on every call and returns this for chaining. A value like POLYGON((14.1
     * 50.0, 14.2 50.1)) is cut to the text between the first (( and the last )) and split on
     * commas. Each pair is read as x then y, giving LatLng(50.0, 14.1) and LatLng(50.1, 14.2).
     */
    fun parseVertices(): ApiPoi {
        vertices?.clear()
        vertices = ArrayList()
        if (!TextUtils.isEmpty(corners)) {
            val cornersWithOutPolygon = if (corners.contains("((")) corners.substring(corners.indexOf("((") + 2, corners.lastIndexOf("))")) else corners
            val vertex = cornersWithOutPolygon.split(",").dropLastWhile { it.isEmpty() }.toTypedArray()
            for (s in vertex) {
                val coords = s.trim().split(" +".toRegex())
                try {
                    // Pieces with fewer than two numbers are dropped silently, and tokens after
                    // the second are ignored.
                    if (coords.size >= 2) {
                        vertices?.add(LatLng(coords[1].toDouble(), coords[0].toDouble()))
                    }
                } catch (e: NumberFormatException) {
                    // A non-numeric token drops only that vertex, and the remaining corners still
                    // parse.
                    e.printStackTrace()
                    Log.e("VERTEX_ERROR POI: $this")
                    Log.e("VERTEX_ERROR Corners: $cornersWithOutPolygon")
                    Log.e("VERTEX_ERROR vertex: $s")
                }
            }

        }
        parsed = true
        return this
    }

    override fun toString(): String {
        return "POI[id=$serverID, name=$name]"
    }

    companion object {
        /**
         * Optional keys fall back to defaults. id, name, y and x must be present and non-null,
         * since isNull is also true for a missing key, or InvalidPOIException is thrown.
         */
        private fun fromJson(json: JSONObject): ApiPoi {
            val radius = json.optDouble("radius", 10.0)
            val corners = json.optString("corners", "")
            val type = json.optInt("type", 0)
            val contact = json.optString("contact")
            val isRound = json.optInt("is_round", 1)
            val groupId = json.optLong("group_id", 0)
            var id: Long = 0
            if (!json.isNull("id")) {
                id = json.optLong("id", 0)
            } else {
                throw InvalidPOIException("No id found")
            }
            var name = "N/A"
            if (!json.isNull("name")) {
                name = json.optString("name", "N/A")
            } else {
                throw InvalidPOIException("No name found")
            }
            var latitude = 0.0
            if (!json.isNull("y")) {
                latitude = json.optDouble("y", 0.0)
            } else {
                throw InvalidPOIException("No latitude found")
            }
            var longitude = 0.0
            if (!json.isNull("x")) {
                longitude = json.optDouble("x", 0.0)
            } else {
                throw InvalidPOIException("No longitude found")
            }
            // Kept as serialized JSON text, or empty when the value is not an object.
            val customFields = json.optJSONObject("custom_fields")?.toString() ?: ""

            // With no fallback given, a missing area becomes NaN.
            val area = json.optDouble("area")
            val deactivated = json.optInt("deactivated", 0)
            // remote_id becomes null when it is missing or JSON null, whereas optString turns a
            // missing address into an empty string.
            val remoteId = if (!json.isNull("remote_id")) {
                json.optString("remote_id")
            }else null

            val address = json.optString("address")
            // Although the property is nullable, this path always supplies a number, defaulting to
            // 0.
            val useAsAddress = json.optInt("use_as_address", 0
            )
            return ApiPoi(
                    serverID = id, name = name, latitude = latitude, longitude = longitude,
                    radius = radius, corners = corners, type = type, contact = contact,
                    address = address, isRound = isRound, groupID = groupId, customFields = customFields,
                    area = area, deactivated = deactivated, remoteId = remoteId,
                    useAsAddress = useAsAddress)
        }

        /**
         * Keeps array order and skips only entries rejected with InvalidPOIException. Other
         * exceptions still propagate, such as getJSONObject failing on an element that is not an
         * object.
         */
        fun fromJsonArray(json: JSONArray): List<ApiPoi> {
            val list = LinkedList<ApiPoi>()
            val length = json.length()
            for (i in 0 until length) {
                try {
                    val jsonObject = json.getJSONObject(i)
                    val event = fromJson(jsonObject)
                    list.add(event)
                } catch (ignore: InvalidPOIException) {
                }

            }
            return list
        }
    }
}
