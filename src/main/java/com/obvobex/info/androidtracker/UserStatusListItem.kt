/*
 * Holds one status row as shown in the picker list.
 */
package com.obvobex.info.androidtracker

data class UserStatusListItem(
    val serverId: Long,
    val name: String,
    val color: String,
    val working: Int,
    val enabled: Boolean
)
