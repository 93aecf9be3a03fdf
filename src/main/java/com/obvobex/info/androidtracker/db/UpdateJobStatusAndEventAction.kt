/*
 * Records a job's status change by dropping its pending retry, then cancelling the history event
 * the entity points to before creating a new one for the given status and objective.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.JobEntity

import info.obvobex.lib.jobs.JobStatus

internal class UpdateJobStatusAndEventAction(private val repository: JobsRepository,
                                             private val jobLocalId: Long,
                                             private val job: JobEntity,
                                             private val jobStatus: JobStatus) {

    suspend fun run() {
        repository.removeJobRetryEntity(jobLocalId)

        repository.cancelPreviousHistoryEvent(job.trackerEventId)
        repository.createNewHistoryEvent(jobLocalId, job.objective, jobStatus)
    }
}
