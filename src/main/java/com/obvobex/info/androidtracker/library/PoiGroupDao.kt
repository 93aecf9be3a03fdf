/*
 * Room data-access interface for the poiGroups table. It offers inserts, updates, deletes, lookups
 * and an observable Flow of all groups. It also has retry-aware queries that hide groups with
 * errors or find groups not yet synced. deleteAllAndInsert replaces all server groups in one
 * transaction. It keeps the local-only groups (serverId null) and reuses the localId already
 * stored for each incoming serverId.
 */
package com.obvobex.info.androidtracker.library

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obvobex.info.androidtracker.db.RetryEntity.Type
import com.obvobex.info.androidtracker.db.RetryState.Status
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter
import kotlinx.coroutines.flow.Flow

@Dao
interface PoiGroupDao {

    @Insert
    fun insert(poiGroups: List<PoiGroup>): List<Long>

    @Insert
    fun insert(poiGroup: PoiGroup): Long

    @Update
    fun update(poiGroup: PoiGroup)

    @Delete
    fun delete(poiGroups: List<PoiGroup>)

    /**
     * EXCEPT removes every serverId named as serverGroupId in a retry row of this type and status.
     * Groups with a null serverId are never returned. Results are sorted by name.
     */
    @Query("""SELECT * FROM poiGroups WHERE serverId IN
        (SELECT DISTINCT serverId FROM poiGroups WHERE serverId IS NOT NULL 
        EXCEPT SELECT serverGroupId FROM retry WHERE serverGroupId IS NOT NULL AND type = :type AND status = :status)
        ORDER BY name""")
    fun getPoiGroupsWithoutRetryErrors(
        type: Int = RetryEntityConverter().toInt(Type.POI_GROUP),
        status: Int = RetryEntityConverter().toInt(Status.ERROR),
    ): List<PoiGroup>

    @Query("SELECT * FROM poiGroups WHERE localId IN (:localIds)")
    fun getPoiGroupsFromLocalIds(localIds: List<Long>): List<PoiGroup>

    @Query("SELECT * FROM poiGroups WHERE serverId IN (:serverIds)")
    fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<PoiGroup>

    @Query("SELECT * FROM poiGroups")
    fun getPoiGroups(): List<PoiGroup>

    @Query("SELECT * FROM poiGroups")
    fun getPoiGroupsAsFlow(): Flow<List<PoiGroup>>

    @Query("SELECT COUNT(*) FROM poiGroups")
    fun count(): Int

    @Query("SELECT * FROM poiGroups WHERE serverId = :serverId")
    fun getPoiGroupByServerId(serverId: Long): PoiGroup?

    /**
     * Limited to one row because more than one poiGroup may exist with the same eventId.
     */
    @Query("SELECT * FROM poiGroups WHERE eventId = :eventId LIMIT 1")
    fun getPoiGroupByEventlId(eventId: Long): PoiGroup?

    @Query("SELECT * FROM poiGroups WHERE localId = :localId")
    fun getPoiGroupByLocalId(localId: Long): PoiGroup?

    @Query("DELETE FROM poiGroups")
    fun deleteAllPoiGroups()

    /**
     * Picks groups never sent to the server (serverId null). It leaves out any group that owns a
     * poi with a pending retry of the given type.
     */
    @Query("SELECT * FROM poiGroups WHERE serverId IS NULL AND localId NOT IN (SELECT DISTINCT localGroupId FROM pois WHERE poiId IN (SELECT poiId FROM retry WHERE type=:type AND status=:status))")
    fun getPoiGroupsNotSynced(
        type: Int = RetryEntityConverter().toInt(Type.POI_GROUP),
        status: Int = RetryEntityConverter().toInt(Status.PENDING),
    ): List<PoiGroup>

    /**
     * Maps each server-known group's serverId to the localId it is stored under.
     */
    @Query("SELECT serverId, localId FROM poiGroups WHERE serverId IS NOT NULL")
    fun getNonLocalPoiGroupIds(): List<IdPair>

    @Query("SELECT * FROM poiGroups WHERE serverId IS NULL")
    fun getLocalPoiGroups(): List<PoiGroup>

    /**
     * Cleans out the poiGroups table, inserts back the local poi groups and then the given ones,
     * keeping the local ids of those already stored.
     */
    @Transaction
    fun deleteAllAndInsert(poiGroups: List<PoiGroup>): List<Long> {
        // Local-only groups are read before the delete so they can be written back afterwards.
        val localPoiGroups = getLocalPoiGroups()

        val nonLocalIds = getNonLocalPoiGroupIds()
        val poiGroupsWithLocalIds = mutableListOf<PoiGroup>().apply {
            // associateBy keeps the last pair for a repeated serverId. An incoming group with a
            // null serverId finds no entry, because the map holds only non-null serverIds.
            val nonLocalIdsAsMap = nonLocalIds.associateBy { it.serverId }
            poiGroups.forEach { poiGroup ->
                val localId = nonLocalIdsAsMap[poiGroup.serverId]?.localId
                // Reusing the stored localId keeps pois' localGroupId pointing at the same group
                // after the rewrite. For example, if stored server group 7 has localId 3, incoming
                // group 7 is inserted as localId 3.
                val pg = if (localId == null) poiGroup else poiGroup.copy(localId = localId)
                this.add(pg)
            }
        }

        // The delete comes first so that the reinserted groups do not clash with their old rows.
        // Local groups go back before the server ones.
        deleteAllPoiGroups()
        insert(localPoiGroups)
        // Only the ids of the incoming groups are returned, in input order; the reinserted local
        // groups' ids are dropped.
        return insert(poiGroupsWithLocalIds)
    }
}
