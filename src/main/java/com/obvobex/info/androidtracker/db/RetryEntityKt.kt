/*
 * Converts between the stored RetryEntity row and the in-memory RetryState, so a state can be
 * loaded, changed and saved under its type and object ID.
 */
@file:JvmName("RetryEntityKt")

package com.obvobex.info.androidtracker.db

/**
 * A missing row becomes a fresh NEW, PENDING state with no timestamps.
 */
fun RetryEntity?.toRetryState(): RetryState {
    return if (this == null) {
        RetryState(state = RetryState.Const.NEW)
    } else {
        RetryState(
            status = this.status,
            state = this.state,
            firstTryTimestamp = this.firstTryTimestamp,
            lastTryTimestamp = this.lastTryTimestamp
        )
    }
}

fun RetryState.toRetryEntry(type: RetryEntity.Type, objectId: Long): RetryEntity {
    return RetryEntity(
        type, objectId, this.getState(), this.status, this.getFirstTryTimestamp(), this.getLastTryTimestamp()
    )
}
