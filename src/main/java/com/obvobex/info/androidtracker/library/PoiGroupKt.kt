/*
 * Maps a library PoiGroup to the Room entity, attaching an optional event id.
 */
@file:JvmName("PoiGroupKt")

package com.obvobex.info.androidtracker.library

fun info.obvobex.lib.pois.models.PoiGroup.toPoiGroupEntity(eventId: Long? = null) = PoiGroup(
    localId = localId, serverId = serverId, name = name, color = color, eventId = eventId)
