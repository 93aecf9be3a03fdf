/*
 * Re-queues a single POI linked to a tracker event for upload. retry finds the POI by event id and
 * marks the event pending. It then inserts a copy tagged with that event id as a pending upload
 * and removes the retry entity under the original local id. isRetryable reports false for this
 * strategy.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.poi.UploadPoiReposiotry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PoiRetryStrategy(
    private val historyEventRepository: HistoryEventRepository,
    private val uploadPoiReposiotry: UploadPoiReposiotry,
    private val poiRepository: LibraryPoiRepository,
    private val event: TrackerEvent
): EntityRetryStrategy() {

    override suspend fun retry(): Boolean = withContext(Dispatchers.IO) {
        Log.v("Retrying poi send")

        // A missing POI makes retry return false before anything is written.
        val poi = poiRepository.getPoiByEventId(event.id) ?: return@withContext false

        historyEventRepository.updateTrackerEventStatus(event.id, RetryState.Status.PENDING)
        val newPoi = poi.copy(eventId = event.id)
        uploadPoiReposiotry.insertPoi(newPoi, RetryState.Status.PENDING)
        // Removal follows the insert, so if the insert throws, the old retry entity is still
        // there.
        uploadPoiReposiotry.removePoiRetryEntity(poi.localId)

        true
    }

    override fun isRetryable(): Boolean {
        return false
    }
}
