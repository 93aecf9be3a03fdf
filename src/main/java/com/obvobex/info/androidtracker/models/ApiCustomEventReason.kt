/*
 * Gson model of a custom event reason, whose annotations map snake_case JSON keys onto camelCase
 * fields. poiIds may be null, and requirePhoto and requireSignature are held as Int rather than
 * Boolean.
 */
package com.obvobex.info.androidtracker.models

import com.google.gson.annotations.SerializedName

class ApiCustomEventReason(
        val id: Int,
        val name: String,
        val description: String,
        @field:SerializedName("icon_id")
        val iconId: Int,
        @field:SerializedName("icon_color")
        val iconColor: String,
        @field:SerializedName("poi_ids")
        val poiIds: List<Int>?,
        @field:SerializedName("required_form_ids")
        val requiredFormIds: List<Int>,
        @field:SerializedName("require_photo")
        val requirePhoto: Int,
        @field:SerializedName("require_signature")
        val requireSignature: Int
)
