/*
 * Chooses how to retry a stored tracker event. Errored geofence groups, geofences and created jobs
 * each get a type-specific strategy built from the matching repositories. Every other type, and
 * any event not in the error status, gets NoOpRetryStrategy.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.poi.UploadPoiReposiotry

class EntityRetryFactory(
    private val historyEventRepository: HistoryEventRepository,
    private val uploadPoiRepository: UploadPoiReposiotry,
    private val poiRepository: LibraryPoiRepository,
    private val poiGroupRepository: LibraryPoiGroupRepository,
    private val jobsRepository: JobsRepository
) {
    fun create(event: TrackerEvent): EntityRetryStrategy {
        // Only events with status 1 get a real retry strategy
        return if (event.status == TrackerEvent.STATUS_ERROR) {
            // Each strategy receives the event itself, so it acts on that one record; all three
            // typed strategies also get the history event repository.
            when (event.type) {
                TrackerEvent.Type.NEW_GEOFENCE_GROUP ->
                    PoiGroupRetryStrategy(historyEventRepository, uploadPoiRepository, poiGroupRepository, event)

                TrackerEvent.Type.NEW_GEOFENCE -> PoiRetryStrategy(historyEventRepository, uploadPoiRepository, poiRepository, event)

                TrackerEvent.Type.JOB_CREATED -> JobRetryStrategy(historyEventRepository, jobsRepository, event)

                else -> NoOpRetryStrategy(event)
            }
        } else {
            NoOpRetryStrategy(event)
        }
    }
}
