/*
 * Parses form-response JSON to link photo and signature answers with their stored image URIs.
 * mapOfPictureRespondLocators turns a locator array into locators stamped with name and timestamp,
 * grouped by question id. parseOnlyPictureItemsFromResponse pulls the picture and signature items
 * out of a response's responseStack. fillPictureResponseLocators joins the two by item id and
 * copies uri and path onto the matching locators, which it mutates and returns. addPoiIdToResponse
 * separately inserts a point-of-interest id into response JSON.
 */
package com.obvobex.info.androidtracker.utils

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.PhotoInfo
import info.obvobex.formslib.models.FormItemDAO
import info.obvobex.formslib.models.ImageProps
import info.obvobex.formslib.models.PictureResponseLocator
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object FormsUtils {
    /**
     * Created on first use and shared by the private parsers.
     */
    private val gson by lazy { Gson() }

    @Throws(JSONException::class)
    fun mapOfPictureRespondLocators(name: String, timestamp: Long, json: JSONArray?): Map<Long, List<PictureResponseLocator>> {
        val locators = mutableListOf<PictureResponseLocator>()
        if (json != null) {
            for (i in 0..<json.length()) {
                val obj = json.getJSONObject(i)
                val locator = parseSinglePictureResponseLocator(obj)
                if (locator != null) {
                    locator.name = name
                    locator.timestamp = timestamp
                    locators.add(locator)
                }
            }
        }

        return locators.groupBy { it.question_id }
    }

    @Throws(JSONException::class)
    fun parseSinglePictureResponseLocator(json: JSONObject?): PictureResponseLocator? {
        val locator = PictureResponseLocator()
        if (json != null) {
            locator.pid = json.getString("id")
            locator.question_id = json.getLong("question_id")
            locator.repetition = json.optInt("repetition")
            locator.index = json.optInt("index")
            return locator
        }
        return null
    }

    /**
     * -1 means no POI, and the response is returned unchanged. With a "location" object, poi_id
     * goes inside it, so {"location":{"lat":1}} with id 5 becomes
     * {"location":{"lat":1,"poi_id":5}}. Otherwise poi_id is added at top level. Any JSONException
     * returns the original string.
     */
    fun addPoiIdToResponse(response: String, poiId: Long): String {
        return if (poiId != -1L) {
            try {
                val obj = JSONObject(response)
                if (obj.has("location")) {
                    val locObj = obj.getJSONObject("location")
                    locObj.put("poi_id", poiId)
                    obj.put("location", locObj).toString()
                } else {
                    JSONObject(response).put("poi_id", poiId).toString()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                response
            }
        } else {
            response
        }
    }

    fun fillPictureResponseLocators(
        uriItems: List<FormItemDAO>,
        pictureResponseLocatorMap: Map<Long, List<PictureResponseLocator>>,
    ): List<PictureResponseLocator> {
        val result = mutableListOf<PictureResponseLocator>()
        for (item in uriItems) {
            val locators = pictureResponseLocatorMap[item.id].orEmpty()
            val uris = item.responseDisplay
            // Items with no locators or with no display JSON produce nothing.
            if (locators.isEmpty()) {
                continue
            }
            if (uris.isNullOrEmpty()) {
                continue
            }

            // For repeated photos, the response map's keys must be numeric strings. Each key
            // selects the image at that position and the locator with that index, and both must
            // exist. For keys "0" and "2" with three images, the locators with index 0 and 2 are
            // filled.
            if (locators.size > 1) {
                val photoUris = parsePhotoInfoMap(item.response)
                val imageItems = parseImagePropsList(uris)
                for ((indexStr) in photoUris) {
                    val index = indexStr.toInt()
                    val imageProps = imageItems.getOrNull(index)
                    val locator = locators.firstOrNull { index == it.index }
                    if (imageProps != null && locator != null) {
                        locator.uri = imageProps.uri
                        locator.path = imageProps.path
                        locator.index = index
                        result.add(locator)
                    }
                }
            } else {
                val locator = locators.first()
                // If the display value is not image-props JSON, the raw string itself is stored as
                // the uri.
                try {
                    val uriItem: ImageProps? = parseImagePropsList(uris).firstOrNull()
                    if (uriItem != null) {
                        locator.uri = uriItem.uri
                        locator.path = uriItem.path
                        result.add(locator)
                    }
                } catch (e: JsonParseException) {
                    Log.e("Failed to parse image uri response: $uris", e)
                    locator.uri = uris
                    result.add(locator)
                }
            }
        }

        return result
    }

    private fun parsePhotoInfoMap(jsonStr: String?): Map<String, PhotoInfo> {
        return if (jsonStr == null) {
            mapOf()
        } else {
            // The TypeToken keeps the generic map type so Gson builds PhotoInfo values instead of
            // untyped maps.
            val listType = object : TypeToken<Map<String?, PhotoInfo?>?>() {
            }.type

            gson.fromJson(jsonStr, listType)
        }
    }

    private fun parseImagePropsList(jsonStr: String?): List<ImageProps> {
        return if (jsonStr == null) {
            emptyList()
        } else {
            ImageProps.parseArray(gson, jsonStr)
        }
    }

    fun parseOnlyPictureItemsFromResponse(jsonStr: String): List<FormItemDAO> {
        val result = mutableListOf<FormItemDAO>()
        try {
            val json = JSONObject(jsonStr)
            val jsonArr = json.getJSONArray("responseStack")
            // This local Gson shadows the shared one within this method.
            val gson = Gson()

            (0 until jsonArr.length())
                .map { jsonArr.getJSONObject(it).toString() }
                .map { gson.fromJson(it, FormItemDAO::class.java) }
                .forEach {
                    if (it.type.equals("takepicture") || it.type.equals("signature")) {
                        result.add(it)
                    }
                }
        } catch (e: JSONException) {
            Log.e("Failed to parse responseStack $jsonStr", e)
        }

        return result
    }
}
