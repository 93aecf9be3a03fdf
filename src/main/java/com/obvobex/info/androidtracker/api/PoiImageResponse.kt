/*
 * Converts an id-to-uri map into PoiImage objects and drops entries whose uri is null or blank.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.Log
import info.obvobex.lib.pois.models.PoiImage

internal class PoiImageResponse(
        val data: Map<String, String?> = emptyMap()
) : StsaApiResponse() {
    /**
     * Bad pairs are logged and skipped. For example, {"5":"a.jpg","6":""} yields one PoiImage with
     * serverId 5; every kept key must parse as a Long.
     */
    fun getPoiImages(): List<PoiImage> {
        val (imageIdUriPairs, invalidIdUriPairs) =
                data.toList().partition { it.second?.isNotBlank() == true }

        if (invalidIdUriPairs.isNotEmpty()) {
            Log.wtf("Fetched images with incorrect id : uri pairs $invalidIdUriPairs")
        }
        return imageIdUriPairs.map { PoiImage(serverId = it.first.toLong(), uri = it.second!!) }
    }
}
