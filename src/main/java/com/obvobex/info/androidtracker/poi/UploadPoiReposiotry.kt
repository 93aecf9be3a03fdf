/*
 * Sends points of interest and POI groups to the server through StsaApi, tracks retries, and keeps
 * their images in the local database in step with the server. sendPoi and sendPoiGroup read a
 * retry row keyed by type and local id, and submit only when that state allows it. Each submit
 * stamps the send time, then runs the API call through execAndHandleExceptions, which turns
 * exceptions into a SendResult type. The result type decides the next step: success updates local
 * rows and the history event and deletes the retry row, while failure marks the event ERROR and
 * moves the retry row to backoff or manual retry. Image helpers merge server images with pending
 * local ones, and give a POI's images the server id once the POI syncs.
 */
package com.obvobex.info.androidtracker.poi

import android.database.sqlite.SQLiteConstraintException
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.api.StsaApi
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.PoiImage
import com.obvobex.info.androidtracker.db.PoiImageDao
import com.obvobex.info.androidtracker.db.RetryEntity
import com.obvobex.info.androidtracker.db.RetryEntityDao
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.db.RetryState.Status
import com.obvobex.info.androidtracker.db.SyncStatus
import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.db.toRetryEntry
import com.obvobex.info.androidtracker.db.toRetryState
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiImage
import com.obvobex.info.repository.HttpClient
import info.obvobex.apirepository.model.SendResult
import java.io.IOException
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONException

class UploadPoiReposiotry(
    private val trackerDB: TrackerDB,
    private val poiRepository: LibraryPoiRepository,
    private val poiGroupRepository: LibraryPoiGroupRepository,
    private val poiImageDao: PoiImageDao,
    private val retryEntityDao: RetryEntityDao,
    private val historyEventRepository: HistoryEventRepository,
    private val api: StsaApi,
    private val poisJsonSchemaRepository: PoisJsonSchemaRepository,
) {
    /**
     * The value returned is whatever the try expression yields, hence the declared type Any. A
     * failure in insertAll is logged and swallowed, so callers are not told that nothing was
     * stored.
     */
    suspend fun insertPoiImageIfNotExist(poiImage: List<PoiImage>): Any {
        return withContext(Dispatchers.IO) {
            // Only images with localId 0 or flagged isRemoved are kept, and each kept copy has its
            // status reset to PENDING. All other images in the list are silently dropped.
            val poiImages = poiImage
                .filter { it.localId == 0L || it.isRemoved }
                .map { it.copy(status = SyncStatus.PENDING) }
            Log.v("Storing poi images $poiImages")

            try {
                poiImageDao.insertAll(poiImages)
            } catch (e: Exception) {
                Log.e("Failed to store images", e)
            }
        }
    }

    /**
     * Returns the id produced by insertPoiOrReplace together with the retry status given.
     */
    suspend fun insertPoi(poi: Poi, status: Status) : Long {
        Log.v("Storing poi $poi, status=$status")
        return poiRepository.insertPoiOrReplace(poi, status)
    }

    suspend fun areParamsValidForNewPoi(latLng: LatLng, localId: Long, name: String, localGroupId: Long, serverGroupId: Long) : Boolean {
        return poiRepository.areParamsValidForNewPoi(latLng, localId, name, localGroupId, serverGroupId)
    }

    /**
     * With a server id, fetches the server images, marks them SYNCED and gives them both POI ids,
     * then writes them over the local synced rows. The result lists the network images first, then
     * the local PENDING ones. Local images with any other status stay stored but are left out.
     * Without a server id, only pending local images come back. API exceptions propagate to the
     * caller.
     */
    suspend fun fetchNetworkImagesAndLoadLocal(localPoiId: Long, serverPoiId: Long?): List<PoiImage> {
        return withContext(Dispatchers.IO) {
            var networkImages = emptyList<PoiImage>()
            if (serverPoiId != null) {
                networkImages =
                    api.getPoiImages(serverPoiId).map { networkImage ->
                        networkImage.toPoiImage(SyncStatus.SYNCED).copy(localPoiId = localPoiId, poiId = serverPoiId)
                    }

                replaceSyncedPoiImage(localPoiId, networkImages)
            }
            // Read after replaceSyncedPoiImage, so the pending images come from the rows that were
            // just rewritten.
            val localImages = getImagesForPoi(localPoiId)

            val allPoiImages = networkImages.toMutableList()
            allPoiImages.addAll(localImages.filter { it.status == SyncStatus.PENDING })

            allPoiImages
        }
    }

    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage> {
        return withContext(Dispatchers.IO) {
            Log.v("Getting images for poi $localPoiId")
            // A localId of 0 returns an empty list without querying the DAO.
            if (localPoiId != 0L) {
                poiImageDao.getPoiImagesByLocalPoiId(localPoiId)
            } else {
                ArrayList<PoiImage>()
            }
        }
    }

    suspend fun getPoiImagesNotSynced(): List<PoiImage> {
        return withContext(Dispatchers.IO) {
            poiImageDao.getPoiImagesNotSynced()
        }
    }

    /**
     * Called from updatePoiSynced, which only rules out -1. A poiId of 0, or any other
     * non-positive value, still makes require throw IllegalArgumentException here.
     */
    private suspend fun updatePoiImagesWithLocalPoiId(localPoiId: Long, poiId: Long) {
        withContext(Dispatchers.IO) {
            require(poiId > 0) { "poiId has to be set, poiId=$poiId" }

            val images = poiImageDao.getPoiImagesByLocalPoiId(localPoiId)
            val modifiedImages = images.map { image -> image.copy(poiId = poiId) }
            poiImageDao.updateAll(modifiedImages)
        }
    }

    suspend fun updatePoiImage(image: PoiImage) {
        withContext(Dispatchers.IO) {
            poiImageDao.update(image)
        }
    }

    /**
     * Has no withContext of its own, so it runs on the caller's dispatcher;
     * fetchNetworkImagesAndLoadLocal calls it from inside Dispatchers.IO. Example: local rows are
     * synced A(serverID 5) and pending B, and the server returns C(7) and A'(5); the rows stored
     * are A', C, then B. An empty server list leaves every local row untouched, including stale
     * synced ones.
     */
    fun replaceSyncedPoiImage(localPoiId: Long, syncedImages: List<PoiImage>) {
        if (syncedImages.isNotEmpty()) {
            val localImages = poiImageDao.getPoiImagesByLocalPoiId(localPoiId)
            val notSynced = localImages.filter { it.status != SyncStatus.SYNCED }

            val poiImages = syncedImages.sortedBy { it.serverID }.toMutableList()
            poiImages.addAll(notSynced)
            Log.v("Updating poi images: $poiImages")

            // Every old row for this POI is deleted first, so the merged list becomes the complete
            // image set.
            poiImageDao.deleteAll(localPoiId)
            poiImageDao.insertAll(poiImages)
        } else {
            Log.w("Synced images list is empty, skipping...")
        }
    }

    /**
     * Retry rows are keyed by type plus local id, so a group and a POI with the same local id keep
     * separate states.
     */
    private fun getPoiGroupRetryEntity(poiGroupLocalId: Long): RetryState {
        val entity = retryEntityDao.get(RetryEntity.Type.POI_GROUP, poiGroupLocalId)
        return entity.toRetryState()
    }

    private fun getPoiRetryEntity(poiLocalId: Long): RetryState {
        val entity = retryEntityDao.get(RetryEntity.Type.POI, poiLocalId)
        return entity.toRetryState()
    }

    /**
     * backoff and manualRetry compute the next state, and insert writes it as the full retry row
     * for that id. The three setters below follow the same pattern for the other type and mode.
     */
    private fun setPoiGroupToBackoff(poiGroupLocalId: Long, state: RetryState) {
        val backoffState = state.backoff()
        val entity = backoffState.toRetryEntry(RetryEntity.Type.POI_GROUP, poiGroupLocalId)
        retryEntityDao.insert(entity)
    }

    private fun setPoiGroupToManualRetry(poiGroupLocalId: Long, state: RetryState) {
        val manualRetryState = state.manualRetry()
        val entity = manualRetryState.toRetryEntry(RetryEntity.Type.POI_GROUP, poiGroupLocalId)
        retryEntityDao.insert(entity)
    }

    private fun setPoiToBackoff(poiLocalId: Long, state: RetryState) {
        val backoffState = state.backoff()
        val entity = backoffState.toRetryEntry(RetryEntity.Type.POI, poiLocalId)
        retryEntityDao.insert(entity)
    }

    private fun setPoiToManualRetry(poiLocalId: Long, state: RetryState) {
        val manualRetryState = state.manualRetry()
        val entity = manualRetryState.toRetryEntry(RetryEntity.Type.POI, poiLocalId)
        retryEntityDao.insert(entity)
    }

    /**
     * Uses update rather than insert, and runs before the network call, so the attempt time is
     * recorded before any result is known.
     */
    private fun markSendTime(type: RetryEntity.Type, localId: Long, state: RetryState) {
        val entry = state.markSendTime().toRetryEntry(type, localId)
        retryEntityDao.update(entry)
    }

    /**
     * There are three outcomes: submit now; if not, move to manual retry once the maximum retry
     * time is reached; otherwise do nothing and wait for a later call.
     */
    suspend fun sendPoiGroup(group: PoiGroup) {
        val retryState = getPoiGroupRetryEntity(group.localId)
        if (retryState.shouldTry()) {
            submitPoiGroup(group, retryState)
        } else if (retryState.reachedMaxTimeToRetry()) {
            setPoiGroupToManualRetry(group.localId, retryState)
        }
    }

    /**
     * Requires group.eventId to be non-null in every handled branch, since the !! throws
     * otherwise. A SUCCESS carrying a non-blank message marks the group and event ERROR, yet still
     * deletes the retry row, so there are no further automatic attempts. Any other result type
     * changes nothing beyond the send time.
     */
    private suspend fun submitPoiGroup(group: PoiGroup, retryState: RetryState) {
        markSendTime(RetryEntity.Type.POI_GROUP, group.localId, retryState)

        val res = createPoiGroup(group)
        when (res.type) {
            SendResult.Type.SUCCESS -> {
                // Set before updatePoiGroup so the stored group row carries the server id.
                group.serverId = res.objectId
                if (res.message.isBlank()) {
                    poiGroupRepository.updatePoiGroup(group, retryState.getState(), Status.OK)
                    // POIs that reference this group by local id receive the new server group id.
                    poiRepository.updatePoiServerGroupId(group.localId, res.objectId)
                    historyEventRepository.updateTrackerEventStatus(group.eventId!!, Status.OK)
                    removePoiGroupRetryEntity(group.localId)
                } else {
                    poiGroupRepository.updatePoiGroup(group, retryState.getState(), Status.ERROR)
                    historyEventRepository.updateTrackerEventStatus(group.eventId!!, Status.ERROR, res.message)
                    removePoiGroupRetryEntity(group.localId)
                }
            }
            SendResult.Type.FAIL_BACKOFF -> {
                trackerDB.historyEventRepository.updateTrackerEventStatus(group.eventId!!, Status.ERROR, res.message)
                // The retry state is copied with Status.ERROR before backoff, so the stored row
                // records the error.
                setPoiGroupToBackoff(group.localId, retryState.copy(Status.ERROR))
            }
            SendResult.Type.FAIL_MANUAL -> {
                trackerDB.historyEventRepository.updateTrackerEventStatus(group.eventId!!, Status.ERROR, res.message)
                setPoiGroupToManualRetry(group.localId, retryState.copy(Status.ERROR))
            }
            else -> {}
        }
    }

    private fun removePoiGroupRetryEntity(localId: Long) {
        retryEntityDao.delete(RetryEntity.Type.POI_GROUP, localId)
    }

    fun updatePoiGroupRetryEntityToPending(localId: Long) {
        retryEntityDao.updateToPendingById(RetryEntity.Type.POI_GROUP, localId)
    }

    /**
     * A null serverId makes !! throw NullPointerException, which none of the catch clauses handle,
     * so it escapes sendPoiGroup.
     */
    private fun createPoiGroup(group: PoiGroup): SendResult {
        return execAndHandleExceptions {
            val objId = api.createGeofenceGroup(group.name, group.color).serverId!!
            SendResult(SendResult.Type.SUCCESS, objectId = objId)
        }
    }

    /**
     * Matches a parenthesised word, a colon, optional spaces and digits; for "exists (id: 42)" it
     * returns 42. With no match it throws a plain Exception. Because this runs inside a catch
     * clause of execAndHandleExceptions, that exception escapes it.
     */
    private fun parseIdFromError(error: String): Long {
        // Takes the number from a fragment like "(id: 42)"
        val regex = Pattern.compile("\\(\\w+:\\s*(\\d+)\\)")
        val matcher = regex.matcher(error)
        if (matcher.find()) {
            val id = matcher.group(1)!!.toLong()

            return id
        } else {
            throw Exception("No match found for ID in \"$error\"")
        }
    }

    /**
     * Returns null when no attempt was made, whether or not the state moved to manual retry.
     */
    suspend fun sendPoi(poi: Poi): SendResult? {
        val retryState = getPoiRetryEntity(poi.localId)
        if (retryState.shouldTry()) {
            return submitPoi(poi, retryState)
        } else if (retryState.reachedMaxTimeToRetry()) {
            setPoiToManualRetry(poi.localId, retryState)
        }
        return null
    }

    private suspend fun submitPoi(poi: Poi, retryState: RetryState): SendResult {
        markSendTime(RetryEntity.Type.POI, poi.localId, retryState)

        // A serverId that is null or -1 means the POI is created; any other value updates the
        // existing server record.
        val res: SendResult = if (poi.serverId == null || poi.serverId == -1L) {
            createPoi(poi)
        } else {
            updatePoi(poi)
        }

        when (res.type) {
            SendResult.Type.SUCCESS -> {
                // objectId is the server id returned by createPoi or updatePoi.
                updatePoiSynced(poi.localId, res.objectId, poi.eventId)
                removePoiRetryEntity(poi.localId)
            }
            SendResult.Type.FAIL_BACKOFF -> {
                trackerDB.historyEventRepository.updateTrackerEventStatus(poi.eventId!!, Status.ERROR, res.message)
                // Unlike the group path, the retry state is passed on unchanged, without copying
                // Status.ERROR.
                setPoiToBackoff(poi.localId, retryState)
            }
            SendResult.Type.FAIL_MANUAL -> {
                trackerDB.historyEventRepository.updateTrackerEventStatus(poi.eventId!!, Status.ERROR, res.message)
                setPoiToManualRetry(poi.localId, retryState)
            }
            else -> {}
        }
        return res
    }

    suspend fun removePoiRetryEntity(localId: Long) {
        withContext(Dispatchers.IO) {
            retryEntityDao.delete(RetryEntity.Type.POI, localId)
        }
    }

    private fun updatePoi(poi: Poi): SendResult {
        return execAndHandleExceptions {
            // When no schema is loaded, null properties are passed to the API.
            val poisJsonSchema = poisJsonSchemaRepository.poisJsonSchema
            val objId =
                api.updatePoi(poi, poisJsonSchema?.properties).serverId!!
            SendResult(SendResult.Type.SUCCESS, objectId = objId)
        }
    }

    private fun createPoi(poi: Poi): SendResult {
        return execAndHandleExceptions {
            val poisJsonSchema = poisJsonSchemaRepository.poisJsonSchema
            val objId =
                api.createPoi(poi, poisJsonSchema?.properties)
            SendResult(SendResult.Type.SUCCESS, objectId = objId)
        }
    }

    /**
     * Catch clauses are tried in order, so the HttpClient types are matched before IOException and
     * win if they extend it. Retryable HTTP, IO and JSON errors become FAIL_BACKOFF.
     * Already-exists, auth, creation and non-retryable HTTP errors become FAIL_MANUAL. Any other
     * exception propagates.
     */
    private fun execAndHandleExceptions(block: () -> SendResult): SendResult {
        return try {
            block()
        } catch (e: StsaApi.PoiAlreadyExistsException) {
            // The server id of the existing POI is parsed from the message and returned as
            // objectId. A null message makes !! throw NullPointerException.
            val id: Long = parseIdFromError(e.message!!)
            SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "", id)
        } catch (e: StsaApi.AuthErrorException) {
            SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "")
        } catch (e: StsaApi.PoiCreationErrorException) {
            SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "")
        } catch (e: HttpClient.RetryableHttpException) {
            Log.w(HttpClient.RetryableHttpException::class.java.simpleName, e)
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: HttpClient.NotRetryableHttpException) {
            Log.w(HttpClient.NotRetryableHttpException::class.java.simpleName, e)
            SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "")
        } catch (e: IOException) {
            Log.w(IOException::class.java.simpleName, e)
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: JSONException) {
            Log.w(JSONException::class.java.simpleName, e)
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        }
    }

    /**
     * Skips the id and image updates when either id is -1. SQLiteConstraintException is a
     * RuntimeException subclass, so its clause must come first to be reached. Both failures are
     * only logged, and execution continues.
     */
    private suspend fun updatePoiSynced(localPoiId: Long, poiId: Long, poiEventId: Long?) {
        if (localPoiId != -1L && poiId != -1L) {
            try {
                poiRepository.updateServerPoiId(localPoiId, poiId)
            } catch (e: SQLiteConstraintException) {
                val poi = poiRepository.getPoi(null, poiId)
                val msg = "Failed to finish poi sync localId=$localPoiId, serverId=$poiId, "+
                        "poiEventId=$poiEventId, possible duplicate $poi"
                // The wrapped exception carries the detailed message but the original stack trace,
                // so the log points at the failing write.
                val re = SQLiteConstraintException(msg)
                re.stackTrace = e.stackTrace
                Log.wtf(msg, re)
            } catch (e: RuntimeException) {
                val poi = poiRepository.getPoi(null, poiId)
                val msg = "Failed to finish poi sync localId=$localPoiId, serverId=$poiId, "+
                        "poiEventId=$poiEventId, possible duplicate $poi"
                Log.wtf(msg, e)

            }

            // Runs even when updateServerPoiId threw, so the images get the server id anyway.
            updatePoiImagesWithLocalPoiId(localPoiId, poiId)
        }

        // The event status is set to OK independently of the id check above, whenever a usable
        // event id exists.
        if (poiEventId != null && poiEventId != -1L) {
            trackerDB.historyEventRepository.updateTrackerEventStatus(poiEventId, Status.OK)
        }
    }

    /**
     * Returns true only when the repository does not already hold remoteId.
     */
    fun isValidRemoteId(remoteId: String): Boolean {
        return !poiRepository.containsRemoteId(remoteId)
    }
}
