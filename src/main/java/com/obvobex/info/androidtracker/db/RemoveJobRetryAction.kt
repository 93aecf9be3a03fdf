/*
 * Deletes the retry record of a job, found by the job's local id.
 */
package com.obvobex.info.androidtracker.db

import info.obvobex.lib.jobs.models.Job

internal class RemoveJobRetryAction(private val repository: JobsRepository,
                                    private val job: Job) {

    suspend fun run() {
        repository.removeJobRetryEntity(job.localId)
    }
}
