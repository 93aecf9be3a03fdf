package com.obvobex.info.androidtracker.utils

import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.ApiPoiGroup

/** A group as the server sends it, not stored yet (no local id). */
fun ApiPoiGroup.toPoiGroup() = PoiGroup(serverId = id, name = name, color = color)

fun List<ApiPoiGroup>.toPoiGroupList() = map { it.toPoiGroup() }
