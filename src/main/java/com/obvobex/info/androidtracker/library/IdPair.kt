/*
 * Pairs a record's local database id with its server id.
 */
package com.obvobex.info.androidtracker.library

data class IdPair(
    val localId: Long,
    val serverId: Long
)
