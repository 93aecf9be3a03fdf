/*
 * Re-queues a stored point-of-interest group, linked to a tracker event, for another upload
 * attempt. retry looks the group up by the event id. It then marks the event pending, writes the
 * group back under that event id and sets the group's retry entity to pending.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.poi.UploadPoiReposiotry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PoiGroupRetryStrategy(
    val historyEventRepository: HistoryEventRepository,
    val uploadPoiReposiotry: UploadPoiReposiotry,
    val poiGroupRepository: LibraryPoiGroupRepository,
    val event: TrackerEvent
): EntityRetryStrategy() {
    override suspend fun retry(): Boolean = withContext(Dispatchers.IO) {
        Log.v("Retrying poi group send")

        // If no group is stored for the event, retry returns false and nothing is changed.
        val poiGroup = poiGroupRepository.getPoiGroupByEventId(event.id) ?: return@withContext false

        withContext(Dispatchers.IO) {
            historyEventRepository.updateTrackerEventStatus(event.id, RetryState.Status.PENDING)
            poiGroupRepository.insertOrUpdatePoiGroup(poiGroup, event.id)
            uploadPoiReposiotry.updatePoiGroupRetryEntityToPending(poiGroup.localId)

        }
        // true only means the records were reset to pending; no upload happens in this method.
        true
    }

    override fun isRetryable(): Boolean {
        return true
    }
}
