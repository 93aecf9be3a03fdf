/*
 * Room data-access interface for the pois table. It inserts pois (replacing on conflict), updates
 * and deletes them, and looks them up by local id, server id, event id, remote id, group, location
 * or text. Most read queries left-join the retry table on poiId = remoteId for the given type and
 * error status and keep only rows with no such retry row. As a result, a poi with a retry in error
 * state is hidden from them. Spatial queries test only the stored southwest/northeast bounds
 * columns, not the round or polygon shape itself.
 */
package com.obvobex.info.androidtracker.library

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.obvobex.info.androidtracker.db.RetryEntity.Type
import com.obvobex.info.androidtracker.db.RetryState.Status
import com.obvobex.info.androidtracker.db.converters.RetryEntityConverter

@Dao
interface PoiDao {

    /**
     * With REPLACE, a poi whose primary key already exists replaces the stored row instead of
     * failing. The returned row ids follow the input order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(pois: List<Poi>): List<Long>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(poi: Poi): Long

    /**
     * Returns the number of rows changed, which is 0 when no row has this poi's primary key.
     */
    @Update
    fun update(poi: Poi): Int

    @Delete
    fun delete(pois: List<Poi>)

    @Query("DELETE FROM pois WHERE serverId = :serverId")
    fun deleteByServerId(serverId: Long)

    @Query("SELECT * FROM pois WHERE localId IN (:localIds)")
    fun getPoisFromLocalIds(localIds: List<Long>): List<Poi>

    @Query("SELECT * FROM pois WHERE serverId IN (:serverIds)")
    fun getPoisFromServerIds(serverIds: List<Long>): List<Poi>

    @Query("SELECT COUNT(*) FROM pois")
    fun count(): Int

    /**
     * Returns only round pois (isRound = 1) whose bounding box contains the point, with all four
     * edges inclusive. For example, a box with latitude 10..11 and longitude 20..21 matches the
     * point (10, 20.5), because it lies on the south edge.
     */
    @Query("""
        SELECT pois.* FROM pois
        LEFT JOIN retry 
        ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
        WHERE retry.id IS NULL AND isRound = 1 AND ((southWestLatitude <= :latitude)
            AND (northEastLatitude >= :latitude)) 
            AND ((southWestLongitude <= :longitude)
            AND (northEastLongitude >= :longitude))
        """,
    )
    fun getPoisWhichBoundsContainLocation(
        latitude: Double, longitude: Double, type: Type = Type.POI, errorStatus: Status = Status.ERROR
    ): List<Poi>

    /**
     * A poi matches if it is in one of the local groups or its serverId is listed, and its bounds
     * contain the point. Round and polygon pois are both included. If both id lists are empty, no
     * poi can match.
     */
    @Query("""
        SELECT pois.* FROM pois 
        LEFT JOIN retry 
        ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
        WHERE retry.id IS NULL AND ((localGroupId IN (:groupIds)) 
            OR (serverId in (:poiServerIds)))
            AND ((northEastLatitude >= :latitude AND southWestLatitude <= :latitude) AND
            (northEastLongitude >= :longitude AND southWestLongitude <= :longitude))
    """,
    )
    fun getPoisContainingLocationByIdsOrGroupIds(
        latitude: Double, longitude: Double,
        poiServerIds: List<Long>, groupIds: List<Long>,
        type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): List<Poi>

    /**
     * Works the other way round from the containment queries: a poi's whole bounding box must lie
     * inside the given box. Results are sorted by most recent updatedAt, then by name, and at most
     * limit rows are returned.
     */
    @Query("""
        SELECT pois.* FROM pois
            LEFT JOIN retry 
            ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
            WHERE retry.id IS NULL AND 
            ((northEastLatitude <= :neLat) AND (southWestLatitude >= :swLat)) AND 
            ((northEastLongitude <= :neLng) AND (southWestLongitude >= :swLng))
            ORDER BY updatedAt DESC, name LIMIT :limit
        """,
    )
    fun getPoisInsideBoundsWithLimit(
        swLat: Double, swLng: Double, neLat: Double, neLng: Double, limit: Int,
        type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): List<Poi>

    @Query("""
        SELECT pois.* FROM pois
            LEFT JOIN retry
            ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
            WHERE retry.id IS NULL AND (serverGroupId IN (:serverGroupIds))
        """,
    )
    fun getPoisFromGroupIds(
        serverGroupIds: List<Long>, type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): List<Poi>

    /**
     * The query string goes straight to FTS MATCH, so FTS query syntax such as prefix stars or
     * operators applies to it.
     */
    @Query("""
        SELECT pois.* FROM pois
            LEFT JOIN retry
            ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
            JOIN pois_fts ON pois.localId = pois_fts.localId
            WHERE retry.id IS NULL AND pois_fts match :query
        """,
    )
    fun searchPoi(
        query: String, type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): List<Poi>

    // TODO Add group name to search
    @Query("""
        SELECT pois.* FROM pois
            LEFT JOIN retry
            ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus
            LEFT JOIN pois_fts ON pois.localId = pois_fts.localId
            WHERE retry.id IS NULL AND 
                (pois_fts.name LIKE '%' || :hint || '%' OR pois_fts.address LIKE '%' || :hint || '%'
                OR pois_fts.phoneNumbers LIKE '%' || :hint || '%'
                OR pois_fts.emails LIKE '%' || :hint || '%')
            """,
    )
    /**
     * Matches the hint as a substring of name, address, phone numbers or emails in pois_fts. A poi
     * with no fts row gets null in those columns and so never matches. An empty hint gives '%%',
     * which matches any non-null value.
     */
    fun getPoisByHint(
        hint: String, type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): List<Poi>

    /**
     * Returns null both when no poi has this remote id and when its retry is in error state.
     */
    @Query("SELECT pois.* FROM pois LEFT JOIN retry ON pois.poiId = retry.remoteId AND retry.type = :type AND retry.status = :errorStatus WHERE retry.id IS NULL AND pois.poiId = :remoteId")
    fun getByRemoteId(
        remoteId: String, type: Type = Type.POI, errorStatus: Status = Status.ERROR,
    ): Poi?

    @Query("SELECT pois.localGroupId FROM pois WHERE serverGroupId = :serverGroupId LIMIT 1")
    fun getPoiGroupLocalId(serverGroupId: Long?): Long?

    @Query("SELECT * FROM pois WHERE poiId IN (SELECT poiId FROM retry WHERE type=:type AND status=:status)")
    fun getPoisNotSynced(
        type: Int = RetryEntityConverter().toInt(Type.POI),
        status: Int = RetryEntityConverter().toInt(Status.PENDING),
    ): List<Poi>

    /**
     * Unlike the retry-filtered lookups, this one also returns pois whose retry is in error state.
     */
    @Query("SELECT * FROM pois WHERE serverId = :serverId")
    fun getPoiByServerId(serverId: Long): Poi?

    /**
     * Limited to one row because more than one poi may exist with the same eventId.
     */
    @Query("SELECT * FROM pois WHERE eventId = :eventId LIMIT 1")
    fun getPoiByEventlId(eventId: Long): Poi?

    @Query("SELECT * FROM pois WHERE localId = :localId")
    fun getPoiByLocalId(localId: Long): Poi?

    @Query("UPDATE pois SET serverId = :serverId WHERE localId = :localId")
    fun updateServerId(localId: Long, serverId: Long)

    /**
     * Sets serverGroupId on every poi in the given local group at once.
     */
    @Query("UPDATE pois SET serverGroupId = :serverGroupId WHERE localGroupId = :localGroupId")
    fun updateServerGroupId(localGroupId: Long, serverGroupId: Long)

    /**
     * Removes every poi row, with no retry filtering.
     */
    @Query("DELETE FROM pois")
    fun deleteAllPois()
}
