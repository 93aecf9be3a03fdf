/*
 * Sync states with the integers stored for them; UNKNOWN (-1) is the fallback for values that
 * match no state.
 */
package com.obvobex.info.androidtracker.db

enum class SyncStatus(val value: Int) {
    SYNCED(0),
    ERROR(1),
    PENDING(2),
    UNKNOWN(-1)
}
