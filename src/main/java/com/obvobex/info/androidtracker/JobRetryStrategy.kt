/*
 * Retries a job send tied to a tracker event on the IO dispatcher. It finds the job by event ID,
 * marks the event pending, writes the job again and drops its retry entry.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.models.TrackerEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JobRetryStrategy(private val historyEventRepository: HistoryEventRepository, private val jobRepository: JobsRepository, private val`event` : TrackerEvent) : EntityRetryStrategy() {
    override fun isRetryable(): Boolean
        = true

    /**
     * Returns false without touching the event when no job is linked to it. The retry entry is
     * removed only after update returns.
     */
    override suspend fun retry(): Boolean {
        return withContext(Dispatchers.IO) {
            Log.v("Retrying job send")
            val job = jobRepository.getJobByEventId(event.id)
            if (job != null) {
                historyEventRepository.updateTrackerEventStatus(event.id,
                    RetryState.Status.PENDING)
                jobRepository.update(job)
                jobRepository.removeJobRetryEntity(job.localId)
                true
            } else {
                false
            }
        }
    }
}
