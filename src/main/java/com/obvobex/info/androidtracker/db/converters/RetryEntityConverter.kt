/*
 * Maps RetryEntity.Type, RetryState.Const and RetryState.Status to fixed Int codes for Room and
 * back again. Each read and write pair must use the same numbers, because stored rows keep only
 * the codes. The three toInt overloads are told apart by their parameter type.
 */
package com.obvobex.info.androidtracker.db.converters

import androidx.room.TypeConverter
import com.obvobex.info.androidtracker.db.RetryEntity
import com.obvobex.info.androidtracker.db.RetryState

class RetryEntityConverter {

    @TypeConverter
    fun toRetryEntityType(value: Int): RetryEntity.Type {
        // An unknown code reads as POI instead of failing.
        return when (value) {
            1 -> RetryEntity.Type.POI
            2 -> RetryEntity.Type.POI_GROUP
            3 -> RetryEntity.Type.JOB
            4 -> RetryEntity.Type.FORM
            else -> RetryEntity.Type.POI
        }
    }

    @TypeConverter
    fun toInt(type: RetryEntity.Type): Int {
        return when (type) {
            RetryEntity.Type.POI -> 1
            RetryEntity.Type.POI_GROUP -> 2
            RetryEntity.Type.JOB -> 3
            RetryEntity.Type.FORM -> 4
        }
    }

    @TypeConverter
    fun toRetryStateConst(value: Int): RetryState.Const {
        // An unknown code reads as NEW.
        return when (value) {
            0 -> RetryState.Const.NEW
            1 -> RetryState.Const.RETRY_WITH_BACKOFF
            2 -> RetryState.Const.MANUAL_RETRY_ONLY
            else -> RetryState.Const.NEW
        }
    }

    @TypeConverter
    fun toInt(state: RetryState.Const): Int {
        return when (state) {
            RetryState.Const.NEW -> 0
            RetryState.Const.RETRY_WITH_BACKOFF -> 1
            RetryState.Const.MANUAL_RETRY_ONLY -> 2
        }
    }

    @TypeConverter
    fun toRetryStateStatus(value: Int): RetryState.Status {
        // Unlike the other readers, an unknown status code throws NotImplementedError while the
        // row is being read.
        return when (value) {
            0 -> RetryState.Status.OK
            1 -> RetryState.Status.ERROR
            2 -> RetryState.Status.PENDING
            else -> throw NotImplementedError("Unknown status: $value")
        }
    }

    @TypeConverter
    fun toInt(status: RetryState.Status): Int {
        return when (status) {
            RetryState.Status.OK -> 0
            RetryState.Status.ERROR -> 1
            RetryState.Status.PENDING -> 2
        }
    }
}
