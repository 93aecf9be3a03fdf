package com.obvobex.info.androidtracker

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.asFlow
import androidx.lifecycle.asLiveData

import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.UserStatus

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.transform
import kotlinx.coroutines.withContext

class UserStatusViewModel(
    private val userStatusRepository: UserStatusRepository,
    private val trackerDB: TrackerDB,
    private val libraryPoiRepository: LibraryPoiRepository,
) : ViewModel() {

    val lastOperationLive = trackerDB.statusDao().getLastOperationLive()

    val statusListLive = trackerDB.statusDao().getListLive()

    /**
     * Re-reads the POI list every time the last operation changes; the emitted record itself is
     * ignored.
     */
    private val statusPoisLive = lastOperationLive.asFlow().transform {
        emit(trackerDB.statusDao().getPoisList())
    }.asLiveData()

    val statusPoiList = statusPoisLive.combineAndCompute(statusListLive) { statusPois, statuses ->
        buildList {
            addAll(statusPois)
            addAll(statusPois.size, statuses)
        }
    }

    /**
     * Reads the DAO on the calling thread. A last record whose operation is DELETE_OPERATION
     * counts as no operation, so callers see null in both cases.
     */
    fun getLastOperation(): UserStatusRecord? {
        val lastRecord = trackerDB.statusDao().getLastOperation()
        return if (lastRecord == null || lastRecord.operation == DELETE_OPERATION) {
            null
        } else {
            lastRecord
        }
    }


    fun isWorking(): Boolean {
        return getLastOperation()?.working ?: false
    }

    /**
     * Uses the cached LiveData value, which is null before the first emission, so this returns
     * false until then.
     */
    fun viewIsWorking(): Boolean {
        return lastOperationLive.value?.working ?: false
    }


    fun deleteOperation(
        operation: UserStatusRecord,
        callback: () -> Unit
    ) = runOnIo {
        // Only the newest local record is checked against the operation being deleted; older
        // operations take the else branch.
        val newOperation = trackerDB.statusDao().getLastOperation()
        if (newOperation?.serverId == operation.serverId) {
            val lastServerOperation = trackerDB.statusDao().getLastServerOperation()
            if (lastServerOperation?.serverId != operation.serverId) {
                trackerDB.statusDao().updateRetry(EntityRetry(operation.statusRecordServerId, null, EntityType.UserStatus, DELETE_OPERATION))
            } else {
                trackerDB.statusDao().deleteOperation(operation)
            }
        } else {
            // Throws if no status record has this server id.
            val record = trackerDB.statusDao().getByServerId(operation.statusRecordServerId)!!
            val retryEntity = EntityRetry(record.serverId, null, EntityType.UserStatus, CREATE_OPERATION)
            trackerDB.statusDao().updateRetry(retryEntity)
            trackerDB.statusDao().deleteOperation(operation)
        }
        // The callback runs only after all database writes above have finished.
        mainThread(callback)
    }

    /**
     * Adds a new work operation to the database.
     *
     * The record is only inserted if the working state of the last operation differs from [working].
     *
     * @param userStatus The status of the work
     * @param working If the current work is a working start (`true`) or a stop (`false`)
     * @param callback A lambda function to run when operation is done
     * @param lat  latitude
     * @param lon  longitude
     */
    fun enableWorking(
        userStatus: UserStatus,
        working: Boolean,
        foundById: Int?,
        callback: () -> Unit,
        lat: Double? = null,
        lon: Double? = null,
        acc: Double? = null,
    )
    = runOnIo {
        // Starting work is recorded as FOUND and stopping as MANUAL. A null foundById becomes id
        // 0.
        val record = UserStatusRecord.fromUserStatus(userStatus, working, null,
            if (working) UserStatusRecord.SourceType.FOUND else UserStatusRecord.SourceType.MANUAL,
            lastStatus = getLastStatus(userStatus.name),
            lat = lat,
            lon = lon,
            acc = acc)
            .copy(id = foundById?: 0)
        // Repeating the current state inserts nothing. With no last operation, null never equals
        // working, so the record is always inserted. The callback runs either way.
        if (getLastOperation()?.working != working) {
            trackerDB.statusDao().insert(record, EntityType.UserStatus)
        }
        mainThread(callback)
    }

    /**
     * Stop any pending work that's has been started.
     *
     * Adds a new stop operation with the same data as the last working operation.
     * If there is no last operation or it isn't working, nothing is done.
     *
     * @param callback A lambda function to run when operation is done
     */
    fun stopProcessing(callback: () -> Unit) {
        // Runs the DAO read on the caller's thread. When there is nothing to stop, the callback is
        // never invoked.
        val lastOperation = getLastOperation()
        if (lastOperation != null && lastOperation.working) {
            enableWorking(
                lastOperation.toUserStatusWithoutPois(), working = false,
                foundById = null,
                callback = callback
            )
        }
    }

    fun addNewUserStatus(name: String, color: Int) =
        runOnIo { statusDao().insert(UserStatus(name, color)) }

    private fun getLastStatus(name: String) = statusDao().getLastUserStatus(name)

    /**
     * NonCancellable lets both deletions finish even if the caller's scope is cancelled. A status
     * without an id deletes nothing.
     */
    suspend fun deleteUserStatus(status: UserStatus) = withContext(Dispatchers.IO + NonCancellable) {
        status.id?.let {
            libraryPoiRepository.removeUserStatusId(status.name)
            statusDao().deleteUserStatus(status)
        }
    }

    /**
     * Exact, case-sensitive name match, queried on the calling thread.
     */
    fun checkDuplicate(name: String) = (statusDao().getUserStatusList().any { it.name == name })

    /**
     * Each statusDao() call fetches the DAO from trackerDB again through this function reference.
     */
    private val statusDao: () -> StatusDao get() = trackerDB::statusDao

    fun replaceStatuses(statuses: List<UserStatus>) = trackerDB.statusDao()
        .replaceStatuses(statuses)

    val lastSyncLive = trackerDB.lastSyncDao().getFormLive(EntityType.UserStatus)
    val userStatusListLive = trackerDB.statusDao().userStatusLiveList()
}
