/*
 * Holds a user's identity, permission flags and settings read from JSON with Gson; each annotated
 * property maps to the short key in its SerializedName, while tutorials and ignoreTrackingSchedule
 * use their own names as keys.
 */
package com.obvobex.info.repository.model

import com.google.gson.annotations.SerializedName

/**
 * Since every parameter has a default, a key absent from the JSON keeps that default.
 */
data class Preferences(
    @SerializedName("uid")
    var userID: Long = 0,
    @SerializedName("cid")
    var clientId: Long = 0,
    @SerializedName("un")
    var userName: String = "",
    @SerializedName("ufn")
    var userFullName: String = "",
    @SerializedName("rpc")
    var isRefPointCreate: Boolean = false,
    @SerializedName("rpe")
    var isRefPointsModify: Boolean = false,
    @SerializedName("rp")
    var isRefPointsAccess: Boolean = false,
    @SerializedName("rpg")
    var geofenceGroupsPermission: Boolean = false,
    @SerializedName("cj")
    var jobsCreate: Boolean = false,
    @SerializedName("mjatm")
    var jobsModify: Boolean = false,
    @SerializedName("jobs")
    var jobsAccess: Boolean = false,
    @SerializedName("eventPoiDistBuffer")
    var eventPoiDistBuffer: Int? = null,
    @SerializedName("motus")
    var modifyOwnTrackerUserStatus: Boolean = false,
    val tutorials: TutorialsUrl? = null,
    val ignoreTrackingSchedule: Boolean? = false
)
