/*
 * Holds one user status change with its work flag and timestamp. isWork and isNotWork test only 1
 * and 0, so any other working value makes both false.
 */
package com.obvobex.info.androidtracker.models

data class UserStatusRecord (
    val localId: Long = 0,
    val userStatusId: Long,
    val prevStatusId: Long = -1,
    val name: String,
    val color: String,
    val working: Int,
    val timestamp: Long,
    val trackerEventId: Long? = null,
    val status: Int = 2
) {
    val timeDeltaSeconds: Long?
        get() = System.currentTimeMillis() - timestamp

    fun isWork(): Boolean {
        return working == 1
    }

    fun isNotWork(): Boolean {
        return working == 0
    }
}
