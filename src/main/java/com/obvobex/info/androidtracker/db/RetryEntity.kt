package com.obvobex.info.androidtracker.db

import androidx.room.Entity

/**
 * The composite key allows one retry record per type and object id.
 */
@Entity(
    primaryKeys = ["type", "objectId"]
)
class RetryEntity(

    val type: Type,

    val objectId: Long,

    var state: RetryState.Const = RetryState.Const.NEW,

    val status: RetryState.Status = RetryState.Status.PENDING,

    /**
     * Time in millis of the first try to send
     */
    var firstTryTimestamp: Long? = null,

    /**
     * Time in millis of the last try to send
     */
    var lastTryTimestamp: Long? = null
) {
    enum class Type {
        POI, POI_GROUP, JOB, FORM
    }
}
