/*
 * Keeps a local store of user statuses and status records in step with the server. Fetch methods
 * call the API, write the results through the two DAOs and return the server data, while the get
 * methods read only the local store. The preset-disable flag that getUserStatuses reads is written
 * here only by fetchUserStatuses, so the filtering depends on an earlier fetch. Records written
 * locally can be listed with getPendingUserStatusRecords, sent with uploadUserStatusRecord and
 * stored back through updateUserStatusRecord.
 */
package com.obvobex.info.androidtracker

import android.content.SharedPreferences

import com.obvobex.info.androidtracker.db.UserStatusDao
import com.obvobex.info.androidtracker.db.UserStatusRecordDao
import com.obvobex.info.androidtracker.models.UserStatus
import com.obvobex.info.androidtracker.models.UserStatusRecord
import com.obvobex.info.repository.UserStatusApiRepository
import com.obvobex.info.repository.model.ApiUserStatus
import com.obvobex.info.repository.model.ApiUserStatusRecord

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOn

class UserStatusRepository(
    private val userStatusApiRepository: UserStatusApiRepository,
    private val userStatusDao: UserStatusDao,
    private val userStatusRecordDao: UserStatusRecordDao,
    private val preferences: SharedPreferences
) {
    companion object {
        private const val PREF_DISABLE_PRESET_STATUSES = "tracker.prefs.disable_preset_statuses"
    }
    /**
     * Exposes the latest record as a flow whose upstream DAO work runs on the IO dispatcher,
     * whatever context collects it.
     */
    val currentStatusRecord = userStatusRecordDao.findLatest().flowOn(Dispatchers.IO)

    /**
     * Defaults to false, so presets stay visible until a fetch has stored the server's flag.
     */
    private val isDisablePresetStatuses: Boolean
        get() = preferences.getBoolean(PREF_DISABLE_PRESET_STATUSES, false)

    private fun setDisablePresetStatuses(value: Boolean) {
        preferences.edit().putBoolean(PREF_DISABLE_PRESET_STATUSES, value).apply()
    }

    fun getCurrentStatus() = userStatusRecordDao.latest()

    suspend fun fetchCurrentStatus(): UserStatusRecord? {
        val current = getCurrentStatus()
        val currentServerRecord =
            userStatusApiRepository.fetchCurrentUserStatus()?.toUserStatusRecord()
        // A server record is inserted only when it differs from the latest local one by status id
        // or timestamp, so repeated fetches of the same state add no duplicates. A null server
        // result leaves the store unchanged and returns null.
        if (currentServerRecord != null && current.isNotTheSame(currentServerRecord)) {
            userStatusRecordDao.insert(currentServerRecord)
        }
        return currentServerRecord
    }

    fun getUserStatuses(
        includePresetsIfDisabled: Boolean
    ): List<UserStatus> {
        return userStatusDao.allAsList()
            .let {
                // The caller's flag overrides the stored setting and returns every stored status.
                if (includePresetsIfDisabled) {
                    it
                } else if (isDisablePresetStatuses) {
                    // Statuses with a server id below 1024 are the presets
                    it.filter { status ->
                        status.serverId >= 1024
                    }
                } else {
                    it
                }
            }
    }

    suspend fun fetchUserStatuses(): List<UserStatus> {
        val response = userStatusApiRepository.getUserStatuses()
        // A null response leaves the stored flag as it was.
        if (response != null) {
            setDisablePresetStatuses(response.disablePresetTrackerUserStatuses)
        }
        val userStatuses = response?.data ?: emptyList()
        // A null response or an empty list returns before any deletion, so the local statuses stay
        // untouched in that case.
        if (userStatuses.isEmpty()) {
            return emptyList()
        }
        // Only statuses whose deactivated value is exactly 0 are kept. Any other value puts the
        // status in the deletion list.
        val (statuses, deletions) = userStatuses.partition { it.deactivated == 0 }
        val mappedStatuses = statuses.map { it.toUserStatusWithoutPois() }
        userStatusDao.insertAll(mappedStatuses)
        if (deletions.isNotEmpty()) {
            Log.d("Deleting deactivated user statuses count=${deletions.size}")
        }
        userStatusDao.deleteAll(deletions.map { it.toUserStatusWithoutPois() })
        // Remove stored statuses that the server no longer returns
        val current = userStatusDao.allAsList()
        val toDelete = current.filter { status ->
            mappedStatuses.none { it.serverId == status.serverId }
        }
        if (toDelete.isNotEmpty()) {
            Log.d("Deleting existing user statuses count=${toDelete.size}")
        }
        userStatusDao.deleteAll(toDelete)
        return mappedStatuses
    }

    fun getUserStatus(id: Long): Flow<UserStatus?> = userStatusDao.findById(id)

    suspend fun selectUserStatus(
        id: Long,
        eventId: Long,
        timestamp: Long
    ): UserStatusRecord? =
        withContext(Dispatchers.IO) {
            // first() takes only the current emission, so the lookup does not keep observing.
            val status = userStatusDao.findById(id).first()
            // The latest record's status id becomes prevStatusId, or -1 when there is none. The
            // new record stores the status's serverId, not the id that was looked up.
            val current = getCurrentStatus()
            if (status != null) {
                UserStatusRecord(
                    userStatusId = status.serverId,
                    prevStatusId = current?.userStatusId ?: -1,
                    name = status.name,
                    color = status.color,
                    working = status.working,
                    timestamp = timestamp,
                    trackerEventId = eventId
                ).also {
                    userStatusRecordDao.insert(it)
                }
            } else {
                null
            }
        }

    fun getPendingUserStatusRecords(): Flow<List<UserStatusRecord>> {
        return userStatusRecordDao.findAllPendingUpload()
    }

    suspend fun uploadUserStatusRecord(
        id: Long,
        prevId: Long,
        timestamp: Long
    ) =
        withContext(Dispatchers.IO) {
            // Only moves the API call onto the IO dispatcher and returns its result unchanged.
            userStatusApiRepository.updateUserStatus(id, prevId, timestamp)
        }

    suspend fun updateUserStatusRecord(userStatusRecord: UserStatusRecord) =
        userStatusRecordDao.update(userStatusRecord)
}

/**
 * A null receiver counts as different, so with no local record any server record is inserted.
 */
private fun UserStatusRecord?.isNotTheSame(other: UserStatusRecord) =
    this == null || (other.userStatusId != this.userStatusId || other.timestamp != this.timestamp)

/**
 * The server time is in seconds and is scaled to milliseconds, so 90 becomes 90000. A missing
 * timestamp uses the current time, first truncated to whole seconds. prevStatusId is fixed to 0
 * here, unlike the -1 that selectUserStatus uses.
 */
private fun ApiUserStatusRecord.toUserStatusRecord() =
    UserStatusRecord(
        userStatusId = id,
        name = name,
        color = color,
        prevStatusId = 0,
        working = working,
        timestamp = (timestamp ?: (System.currentTimeMillis() / 1000)) * 1000,
        trackerEventId = null,
        status = 0
    )

/**
 * The deactivated field is not carried over, which is why fetchUserStatuses partitions before
 * mapping.
 */
private fun ApiUserStatus.toUserStatusWithoutPois() =
    UserStatus(
        serverId = id,
        name = name,
        color = color,
        working = working,
        poiIds = poiIds,
        poiGroupIds = poiGroupIds
    )
