package com.obvobex.info.androidtracker.library

import info.obvobex.lib.pois.models.PoiGroup as LibPoiGroup

/**
 * Null-safe mapping: a null group maps to null instead of throwing.
 */
fun PoiGroup?.toLibPoiGroup(): LibPoiGroup? =
    if (this == null)
        null
    else
        LibPoiGroup(localId, serverId, name, color)
