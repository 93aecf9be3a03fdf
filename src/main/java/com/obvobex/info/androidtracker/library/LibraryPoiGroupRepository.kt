/*
 * Adapts the app's POI group DAO to the library's PoiGroupRepository, converting rows with
 * toLibPoiGroup and running DAO work on Dispatchers.IO. Every write path pairs the stored group
 * with a RetryEntity of type POI_GROUP, so the group is queued for syncing. The library-facing
 * insert also records a NEW_GEOFENCE_GROUP history event, links the group to it, and starts the
 * location sender service once the database work is done. The app-facing methods return raw
 * PoiGroup rows for sync code and accept an explicit event id and retry status.
 */
package com.obvobex.info.androidtracker.library

import info.obvobex.lib.pois.models.PoiGroup as LibPoiGroup
import android.content.Context
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.RetryEntity
import com.obvobex.info.androidtracker.db.RetryEntityDao
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver
import info.obvobex.lib.pois.data.PoiGroupRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * A null receiver maps to null, which lets DAO lookups that find nothing be chained with ?.
 * directly.
 */
fun PoiGroup?.toLibPoiGroup(): LibPoiGroup? =
    if (this == null)
        null
    else
        LibPoiGroup(localId, serverId, name, color)

/**
 * Implementation of [PoiGroupRepository] backed by the local database.
 */
class LibraryPoiGroupRepository(
    private val context: Context,
    private val poiGroupDao: PoiGroupDao,
    private val retryEntityDao: RetryEntityDao,
    private val historyEventRepository: HistoryEventRepository
) : PoiGroupRepository {

    override suspend fun getPoiGroup(localId: Long?, serverId: Long?): LibPoiGroup? =
        withContext(Dispatchers.IO) {
            // A positive serverId takes precedence over localId, and ids of 0 or below count as
            // absent; for example (localId = 5, serverId = 0) looks up local row 5, while (5, 8)
            // looks up server id 8.
            when {
                serverId != null && serverId > 0 -> poiGroupDao.getPoiGroupByServerId(serverId = serverId)?.toLibPoiGroup()
                localId != null && localId > 0 -> poiGroupDao.getPoiGroupByLocalId(localId = localId)?.toLibPoiGroup()
                else -> null
            }
        }

    override suspend fun getPoiGroups(): List<LibPoiGroup> = withContext(Dispatchers.IO) {
        poiGroupDao.getPoiGroups().mapNotNull { it.toLibPoiGroup() }
    }

    override fun poiGroupsFlow(): Flow<List<LibPoiGroup>> {
        return poiGroupDao.getPoiGroupsAsFlow().map { poiGroups ->
            poiGroups.mapNotNull { it.toLibPoiGroup() }
        }
    }

    /**
     * Returns the list of [PoiGroups][PoiGroup] without retry errors.
     */
    suspend fun getAppPoiGroups(): List<PoiGroup> = withContext(Dispatchers.IO) {
        poiGroupDao.getPoiGroupsWithoutRetryErrors()
    }

    override suspend fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<LibPoiGroup> =
        withContext(Dispatchers.IO) {
            poiGroupDao.getPoiGroupsFromServerIds(serverIds).mapNotNull { it.toLibPoiGroup() }
        }

    override suspend fun insertOrUpdatePoiGroup(poiGroup: LibPoiGroup): Long {
        val poiGroupLocalId = withContext(Dispatchers.IO) {
            // The history event is created first so that its id can be stored on the new group row
            // through toPoiGroupEntity, which makes the group findable later through
            // getPoiGroupByEventId.
            val event = historyEventRepository.addEvent(
                TrackerEvent(
                    TrackerEvent.Type.NEW_GEOFENCE_GROUP,
                    poiGroup.name
                )
            )

            val localId = poiGroupDao.insert(
                poiGroup.toPoiGroupEntity(event)
            )

            // The retry entry points at the new local id, so the group is queued for sending in
            // NEW state with PENDING status.
            val retryEntity = RetryEntity(
                type = RetryEntity.Type.POI_GROUP,
                objectId = localId,
                state = RetryState.Const.NEW,
                status = RetryState.Status.PENDING
            )
            retryEntityDao.insert(retryEntity)

            localId
        }
        // Started only after the IO block has returned, so the group and its retry entry are
        // already stored.
        LocationSenderDriver.startService(context)
        return poiGroupLocalId
    }

    /**
     * Returns the list of [PoiGroups][PoiGroup] not synchronized with the server.
     */
    suspend fun getPoiGroupsNotSynced() = withContext(Dispatchers.IO) {
        poiGroupDao.getPoiGroupsNotSynced()
    }

    /**
     * Returns the [PoiGroup] (if any) linked to the given [eventId].
     */
    suspend fun getPoiGroupByEventId(eventId: Long) = withContext(Dispatchers.IO) {
        poiGroupDao.getPoiGroupByEventlId(eventId)
    }

    /**
     * Inserts a new [PoiGroup] in the app database and links a [RetryEntity] to it.
     *
     * @param poiGroup The [PoiGroup] to be inserted into the local database.
     */
    suspend fun insertOrUpdatePoiGroup(
        poiGroup: PoiGroup,
        eventId: Long? = null,
        status: RetryState.Status = RetryState.Status.PENDING
    ): Long = withContext(Dispatchers.IO) {
        Log.v("Inserting $poiGroup")
        // The given eventId replaces whatever eventId the group already had; with the default of
        // null, the link is cleared.
        val poiGroupLocalId = poiGroupDao.insert(poiGroup.copy(eventId = eventId))

        // Unlike the library-facing insert, no history event is written here, and the caller
        // chooses the retry status.
        val retryEntity = RetryEntity(
            type = RetryEntity.Type.POI_GROUP,
            objectId = poiGroupLocalId,
            state = RetryState.Const.NEW,
            status = status
        )
        retryEntityDao.insert(retryEntity)

        poiGroupLocalId
    }

    suspend fun updatePoiGroup(poiGroup: PoiGroup, state: RetryState.Const, status: RetryState.Status): Unit = withContext(Dispatchers.IO) {
        Log.v("Updating $poiGroup")
        // The retry entry is written before the row update and is keyed on the group's existing
        // localId, so that id must already refer to a stored group.
        retryEntityDao.insert(RetryEntity(RetryEntity.Type.POI_GROUP, poiGroup.localId, state, status))
        poiGroupDao.update(poiGroup)
    }

    /**
     * Clears [PoiGroupEntity] table and adds the [PoiGroup]s given in the list
     */
    suspend fun deleteAllAndInsert(poiGroups: List<PoiGroup>): List<Long> =
        withContext(Dispatchers.IO) {
            // The clear and the refill happen in a single DAO call, and the returned list holds
            // the ids the DAO reports for the inserted rows.
            poiGroupDao.deleteAllAndInsert(poiGroups)
        }

    /**
     * Deletes all the [PoiGroups][PoiGroup].
     */
    suspend fun deletePoiGroups(): Unit = withContext(Dispatchers.IO) {
        poiGroupDao.deleteAllPoiGroups()
    }
}
