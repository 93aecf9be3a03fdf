/*
 * Turns a saved form response JSON string into one PhotoQuestionInfo per stored image, reading
 * each answer type from its own field.
 */
@file:JvmName("FormPictureInfoRepositoryKt")

package com.obvobex.info.androidtracker.db

import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log

import info.obvobex.formslib.models.FormResponse
import info.obvobex.formslib.models.ImageProps
import info.obvobex.formslib.models.PhotoQuestionInfo

import org.json.JSONException

fun String.getPhotosInfo(): List<PhotoQuestionInfo> {
    val gson = Gson()
    val result = mutableListOf<PhotoQuestionInfo>()
    try {
        // Answers with a null response are skipped even if they hold display data.
        gson.fromJson(this, FormResponse::class.java).responseStack?.filter { it.response != null }?.forEach {
            // takepicture may list several images in responseDisplay, signature holds one, and
            // vehicle_damage reads an array from photosInfo.
            when (it.type) {
                "takepicture" -> it.responseDisplay?.let { responseDisplay ->
                    ImageProps.parseArray(gson, responseDisplay).forEach { props ->
                        result += PhotoQuestionInfo(it.id, props.uri, props.path, it.type, it.repetition)
                    }
                }
                "signature" -> it.responseDisplay?.let { responseDisplay ->
                    ImageProps.parse(gson, responseDisplay)?.let { props ->
                        result += PhotoQuestionInfo(it.id, props.uri, props.path, it.type, it.repetition)
                    }
                }
                "vehicle_damage" -> result += ImageProps.parseArray(gson, it.photosInfo).map { props ->
                    PhotoQuestionInfo(it.id, props.uri, props.path, it.type, it.repetition)
                }
            }
        }
    } catch (e: JSONException) {
        // On a JSONException, the items collected so far are still returned.
        Log.w(e.message ?: "JSONException getPhotosInfo")
    }
    // Entries with an empty or whitespace uri are dropped; for example, three parsed images with
    // one blank uri yield two.
    return result.filter { it.uriStr.isNotBlank() }
}
