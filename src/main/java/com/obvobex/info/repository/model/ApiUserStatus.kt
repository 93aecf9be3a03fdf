/*
 * Carries a user status; Gson maps the snake_case JSON keys onto the two id-list fields.
 */
package com.obvobex.info.repository.model

import com.google.gson.annotations.SerializedName

/**
 * Both id lists are nullable, so either may be absent.
 */
data class ApiUserStatus(
    var id: Long,
    var name: String,
    var color: String,
    val working: Int,
    var deactivated: Int = 0,
    @SerializedName("poi_ids") val poiIds: List<Long>?,
    @SerializedName("poi_group_ids") val poiGroupIds: List<Long>?
)
