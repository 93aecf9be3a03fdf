/*
 * Bridges the app's POI tables and the library's PoiRepository. Top-level converters map between
 * ReferencePoint, the app Poi, the library Poi and both PoiImage types. Spatial lookups run in two
 * stages: the DAO returns POIs whose stored bounding box contains a point, then filterPois
 * measures the exact distance with PoiUtils. It keeps the POIs within range, nearest first and
 * then smallest area. Writes through storePoi and insertPoiOrReplace record a history event and
 * queue a POI RetryEntity for syncing. Server-sourced POIs go through addPoisFromServer, which
 * reuses the local ids of rows that already hold the same server id.
 */
package com.obvobex.info.androidtracker.library

import com.google.android.gms.maps.model.LatLng
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import com.obvobex.info.androidtracker.db.SyncStatus
import com.obvobex.info.androidtracker.models.ReferencePoint
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.utils.PoiUtils
import com.obvobex.info.androidtracker.db.PoiImage as ImagePoi
import info.obvobex.lib.pois.models.Poi as LibPoi
import info.obvobex.lib.pois.models.PoiImage as LibPoiImage
import com.google.android.gms.maps.model.LatLngBounds
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.PoiImageDao
import com.obvobex.info.androidtracker.db.RetryEntity
import com.obvobex.info.androidtracker.db.RetryEntityDao
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.models.PoiWithDistance
import com.obvobex.info.androidtracker.models.TrackerEvent
import info.obvobex.lib.pois.data.PoiRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Drops the sync status, which the library image type has no field for.
 */
internal fun ImagePoi.toLibPoiImage() =
    PoiImage(
        localId,
        serverID,
        uri,
        localPoiId,
        poiId,
        isRemoved
    )

/**
 * The caller supplies the sync status that the library image lacks.
 */
fun LibPoiImage.toPoiImage(status: SyncStatus) =
    ImagePoi(
        localId,
        serverID,
        uri,
        localPoiId,
        poiId,
        status,
        isRemoved
    )

/**
 * Builds an app Poi from a ReferencePoint by stripping the corner wrapper, computing the bounding
 * box from centre, radius and corners, and parsing the custom fields from JSON.
 */
fun ReferencePoint.toPoi(): Poi {
    // Null corners become an empty string, so the wrapper check below and the bounds calculation
    // both get a non-null value.
    var localCorners = (if (corners == null) "" else corners)

    // Keeps only the text between the first "((" and the last "))"; for example "X((1 2,3 4))"
    // becomes "1 2,3 4".
    if (localCorners.contains("((")) {
        localCorners = localCorners.substring(
            localCorners.indexOf("((") + 2,
            localCorners.lastIndexOf("))")
        )
    }

    // The box is stored on the Poi as its south-west and north-east corners, which the
    // bounding-box queries in the repository rely on.
    val bounds =
        PoiUtils.generateLatLngBounds(
            LatLng(latitude, longitude),
            radius,
            localCorners, isRound
        )

    val gson = Gson()
    // Missing custom fields are parsed from "{}" and so become an empty map.
    val customFieldsType = object : TypeToken<Map<String, String>>() {}.type
    val jsonString = customFields?.toString() ?: "{}"
    val customFields:Map<String, String> = gson.fromJson(jsonString, customFieldsType)

    // A negative id becomes a null serverId, isRound is stored as 1 or 0, and useAsAddress is
    // turned back into a Boolean by comparing it with 1.
    return Poi(
        localId, if (id < 0) null else id, name, latitude, longitude, radius, if (isRound) 1 else 0,
        localGroupID, groupID,
        localCorners, area, remoteId = remoteId,
        type, address,
        contact, customFields,
        bounds.southwest.latitude, bounds.southwest.longitude,
        bounds.northeast.latitude, bounds.northeast.longitude,
        eventId, useAsAddress == 1,
    )
}

/**
 * A stored isRound of 1 becomes true, and any other value becomes false.
 */
fun Poi?.toLibPoi(): LibPoi? = if (this == null) {
    null
} else LibPoi(
    localId,
    serverId,
    name,
    latitude,
    longitude,
    radius,
    isRound == 1,
    localGroupId,
    serverGroupId,
    corners,
    area,
    remoteId = remoteId,
    contact,
    true,
    customFields
)

/**
 * The !! always holds because toLibPoi only returns null for a null receiver. The result is 0 when
 * the location lies inside the geofence; otherwise it is the shortest distance from PoiUtils,
 * truncated to Int by that call.
 */
fun Poi.distanceToLocation(location: LatLng): Int{
    val libPoi = this.toLibPoi()!!

    return if(PoiUtils.isInsidePoi(location, libPoi)){
        0
    }else{
        PoiUtils.shortestDistanceToGeofence(location, libPoi)
    }
}

class LibraryPoiRepository(
    private val poiDao: PoiDao,
    private val retryEntityDao: RetryEntityDao,
    private val poiImageDao: PoiImageDao,
    private val historyEventRepository: HistoryEventRepository
) : PoiRepository {

    /**
     * A remoteId is valid only when no stored POI already uses it.
     */
    override fun isValidRemoteId(remoteId: String): Boolean {
        return !containsRemoteId(remoteId)
    }

    fun containsRemoteId(remoteId: String): Boolean {
        return poiDao.getByRemoteId(remoteId) != null
    }

    override suspend fun areParamsValidForNewPoi(
        latLng: LatLng,
        localId: Long,
        name: String,
        localGroupId: Long?,
        serverGroupId: Long?
    ): Boolean {
        // Parameters are rejected when another POI whose box contains the point has the same name,
        // compared ignoring case, and either the same local group or a matching non-null server
        // group. A localId of -1 or lower means a new POI, so nothing is excluded; when editing
        // localId 7, row 7 itself is skipped, so its own name does not clash.
        return getPoisWhichBoundsContainLocation(latLng.latitude, latLng.longitude)
            .filter { if (localId > -1L) it.localId != localId else true }
            .none {
                it.name.equals(name, true) &&
                        (it.localGroupId == localGroupId ||
                                (serverGroupId != null && it.serverGroupId == serverGroupId))
            }
    }

    override suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage> {
        // A localId of 0 means a POI that has not been saved, so no query is made and an empty
        // list is returned.
        return if (localPoiId != 0L) {
            poiImageDao.getPoiImagesByLocalPoiId(localPoiId).map { it.toLibPoiImage() }
        } else {
            mutableListOf()
        }
    }

    override suspend fun getPoiByIds(localId: Long?, serverId: Long?): LibPoi? {
        return when {
            // A non-null localId wins even when it is 0 or -1; a serverId of -1 counts as no id.
            localId != null -> poiDao.getPoiByLocalId(localId).toLibPoi()
            serverId != null && serverId != -1L -> poiDao.getPoiByServerId(serverId).toLibPoi()
            else -> null
        }
    }

    override suspend fun getPoiGroupLocalId(serverGroupId: Long?): Long? = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoiGroupLocalId(serverGroupId)
    }

    override suspend fun getPoisByHint(hint: String): List<LibPoi> = withContext(Dispatchers.IO) {
        // The hint is wrapped in % wildcards for a SQL LIKE substring match.
        return@withContext poiDao.getPoisByHint("%$hint%").mapNotNull { it.toLibPoi() }
    }

    override suspend fun getPoisContainingLocationByIdsOrGroupIds(
        latitude: Double,
        longitude: Double,
        poiIds: ArrayList<Long>,
        poiGroupIds: ArrayList<Long>
    ): List<LibPoi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoisContainingLocationByIdsOrGroupIds(
            latitude,
            longitude,
            poiIds,
            poiGroupIds
        ).mapNotNull { it.toLibPoi() }
    }

    override suspend fun getPoisFromServerIds(poiIds: ArrayList<Long>): List<LibPoi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoisFromServerIds(poiIds).mapNotNull { it.toLibPoi() }
    }

    override suspend fun getPoisWhichBoundsContainLocation(latitude: Double, longitude: Double): List<LibPoi> = withContext(Dispatchers.IO) {
        return@withContext poisInRange(latitude, longitude).mapNotNull { it.toLibPoi() }
    }

    override suspend fun insertPoi(poi: LibPoi): Long {
        // Unlike storePoi, no history event or retry entry is written, so the POI is not queued
        // for syncing.
        return poiDao.insert(poi.toDbPoi())
    }

    override suspend fun insertPoiImageIfNotExist(images: List<PoiImage>) {
        // Only images that are not yet stored (localId 0) or that are flagged as removed are
        // written, all with PENDING status; a storage error is logged and swallowed.
        val poiImages = images.filter { it.localId == 0L || it.isRemoved }
            .map { it.toPoiImage(SyncStatus.PENDING) }
        Log.v("Storing poi images $poiImages")

        try {
            poiImageDao.insertAll(poiImages)
        } catch (e: Exception) {
            Log.e("Failed to store images", e)
        }
    }

    override suspend fun storePoi(poi: LibPoi): Long {
        // A localId other than -1 is treated as an edit of an existing POI.
        val eventId = historyEventRepository.addEvent(
            TrackerEvent(
                if (poi.localId != -1L) TrackerEvent.Type.EDIT_GEOFENCE
                else TrackerEvent.Type.NEW_GEOFENCE,
                poi.name
            )
        )

        val dbPoi = poi.toDbPoi().copy(eventId = eventId)
        val response = insertPoiOrReplace(dbPoi, RetryState.Status.PENDING)

        // A result of -1 means nothing was stored, so the history event that was just added is
        // deleted again.
        if (response == -1L) {
            historyEventRepository.deleteTrackerEvent(eventId)
        }

        return response
    }

    suspend fun getPoisNotSynced(): List<Poi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoisNotSynced().also { poiLocalIds ->
            Log.v("getPoisNotSynced poiLocalIds=${poiLocalIds.map { it.localId }}", persist = true)
        }
    }

    suspend fun getPoiByEventId(eventId: Long): Poi? = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoiByEventlId(eventId)
    }

    /**
     * Collects the hits for each location into one list, then distinct removes entries that are
     * equal before only the POIs are kept.
     */
    suspend fun poisInRange(locations: List<LatLng>, range: Double = 0.0): List<Poi> {
        return locations
            .fold(mutableListOf<PoiWithDistance>()) { acc, latLng ->
                acc.apply { addAll(poisInRange(latLng, range)) }
            }
            .distinct()
            .map { it.poi }
    }

    suspend fun poisInRange(location: LatLng, range: Double = 0.0): List<PoiWithDistance> {
        return poisInRange(location.latitude, location.longitude)
            .run { filterPois(this, location, range) }
    }

    /**
     * With the default range of 0, only POIs that contain the location survive. Among ties on
     * distance, the smaller area comes first, so two containing POIs of area 100 and 500 are
     * returned in that order.
     */
    private fun filterPois(pois: List<Poi>, location: LatLng, range: Double = 0.0): List<PoiWithDistance> {
        return pois
            .map { PoiWithDistance(it, it.distanceToLocation(location)) }
            .filter { it.distance <= range }
            .sortedWith(compareBy({ it.distance }, { it.poi.area }))
    }

    /**
     * Bounding-box candidates only; no exact shape test is made here.
     */
    suspend fun poisInRange(latitude: Double, longitude: Double): List<Poi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoisWhichBoundsContainLocation(latitude, longitude)
    }


    suspend fun getPoi(localId: Long?, serverId: Long?): Poi? = withContext(Dispatchers.IO) {
        // Unlike getPoiByIds, localId is checked first and ids of 0 or below are ignored, so (0,
        // 12) looks up server id 12.
        val poi = when {
            localId != null && localId > 0 -> poiDao.getPoiByLocalId(localId)
            serverId != null && serverId > 0 -> poiDao.getPoiByServerId(serverId)
            else -> null
        }

        // persist = true keeps this lookup in the persisted log.
        Log.d("getPoi localId=$localId serverId=$serverId hasResult=${poi != null}", persist = true)
        return@withContext poi
    }

    suspend fun hasPois(): Boolean = withContext(Dispatchers.IO) {
        return@withContext poiDao.count() > 0
    }

    suspend fun poiStringSearch(query: String): List<Poi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.searchPoi("%$query%")
    }

    /**
     * The DAO returns at most limit rows.
     */
    suspend fun getPoisInsideBounds(bounds: LatLngBounds, limit: Int): List<Poi> = withContext(Dispatchers.IO) {
        return@withContext poiDao.getPoisInsideBoundsWithLimit(
            bounds.southwest.latitude,
            bounds.southwest.longitude,
            bounds.northeast.latitude,
            bounds.northeast.longitude,
            limit
        )
    }

    suspend fun addPoisFromServer(pois: List<Poi>): List<Long> = withContext(Dispatchers.IO) {
        Log.v("Adding pois ${pois.mapNotNull { it.serverId }}")

        // Maps each incoming server id to the row that already stores it, so a POI with serverId
        // 42 that is stored as localId 9 keeps localId 9 instead of creating a duplicate.
        val byServerId = poiDao.getPoisFromServerIds(pois.mapNotNull { it.serverId }).associateBy { it.serverId }
        // POIs that are not stored yet, or that have no server id, get localId 0, which marks them
        // as new rows for the insert.
        return@withContext poiDao.insert(pois.map { it.copy(localId = byServerId[it.serverId]?.localId ?: 0L) })
    }

    suspend fun insertPoiOrReplace(poi: Poi, status: RetryState.Status): Long = withContext(Dispatchers.IO) {
        // Only a localId of 0 inserts; any other value, including -1, updates that row and returns
        // the given id unchanged.
        val poiLocalId = when {
            poi.localId == 0L -> {
                Log.v("Inserting poi $poi", persist = true)
                poiDao.insert(poi)
            }

            else -> {
                Log.v("Updating poi $poi", persist = true)
                poiDao.update(poi)
                poi.localId
            }
        }

        Log.v("Inserted/updated poi localPoiId=$poiLocalId poi=$poi", persist = true)
        // A retry entry is queued on every insert or update that stored the POI, so it is sent
        // to the server later.
        if (poiLocalId != -1L) {
            retryEntityDao.insert(RetryEntity(RetryEntity.Type.POI, poiLocalId, RetryState.Const.NEW, status))
        }

        return@withContext poiLocalId
    }

    suspend fun removePois(pois: List<Poi>): Unit = withContext(Dispatchers.IO) {
        Log.v("Removing pois ${pois.map { it.localId }}")

        // A POI with a known server id is deleted by that id; otherwise the row itself is passed
        // to delete.
        pois.forEach { poi ->
            poi.serverId?.let {
                poiDao.deleteByServerId(it)
            } ?: poiDao.delete(listOf(poi))
        }
    }

    suspend fun deletePois(): Unit = withContext(Dispatchers.IO) {
        Log.v("Deleting all pois")
        poiDao.deleteAllPois()
    }

    suspend fun updatePoiServerGroupId(localGroupId: Long, serverGroupId: Long): Unit = withContext(Dispatchers.IO) {
        Log.v("Updating poi groups localGroupId=$localGroupId to serverGroupId=$serverGroupId")
        // Copies the server group id onto the POIs linked to the given local group.
        poiDao.updateServerGroupId(localGroupId, serverGroupId)
    }

    suspend fun updateServerPoiId(poiLocalId: Long, poiServerId: Long): Unit = withContext(Dispatchers.IO) {
        Log.v("Updating poi localId=$poiLocalId to serverId=$poiServerId")
        poiDao.updateServerId(poiLocalId, poiServerId)
    }
}
