/*
 * Immutable holder for one user's id, name, color, working value and optional POI lists.
 */
package com.obvobex.info.androidtracker.models

data class UserStatus(
    val serverId: Long,
    val name: String,
    val color: String,
    val working: Int,
    val poiIds: List<Long>?,
    val poiGroupIds: List<Long>?
)
