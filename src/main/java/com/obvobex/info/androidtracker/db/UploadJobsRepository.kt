package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.toApiJob
import com.obvobex.info.androidtracker.services.SyncJobsToCalendarWorker
import com.obvobex.info.repository.ApiJobsRepository
import info.obvobex.apirepository.model.SendResult

/**
 * Sends locally stored jobs to the server and keeps a retry entry per job localId.
 */
class UploadJobsRepository(
    private val jobsDao: JobsDao,
    private val retryEntityDao: RetryEntityDao,
    private val apiJobsRepository: ApiJobsRepository,
    val app: TrackerApp,
) {

    /**
     * Returns [JobEntity]s that have pending updates.
     */
    fun getWithUpdatesPending(): List<JobEntity> {
        return jobsDao.withUpdatesPending()
    }

    /**
     * Retrieves the current RetryState for the job.
     */
    fun getJobRetryState(jobLocalId: Long): RetryState {
        return retryEntityDao.get(RetryEntity.Type.JOB, jobLocalId).toRetryState()
    }

    /**
     * Sets the internal state of a job to backoff.
     * Does **NOT** make a new network request.
     */
    private fun setToBackoff(jobLocalId: Long, state: RetryState) {
        retryEntityDao.insert(
            state.backoff().toRetryEntry(
                RetryEntity.Type.JOB,
                jobLocalId
            )
        )
    }

    /**
     * Sets the internal state of a job to manual retry.
     * Does **NOT** make a new network request.
     */
    fun setToManualRetry(jobLocalId: Long, state: RetryState) {
        retryEntityDao.insert(
            state.manualRetry().toRetryEntry(
                RetryEntity.Type.JOB,
                jobLocalId
            )
        )
    }

    /**
     * Update time when the job was last sent.
     */
    private fun markSendTime(jobLocalId: Long, state: RetryState) {
        retryEntityDao.update(
            state.markSendTime().toRetryEntry(
                RetryEntity.Type.JOB,
                jobLocalId
            )
        )
    }

    /**
     * This function is actually where network is done.
     */
    fun submitJob(inputJobEntity: JobEntity, retryState: RetryState) {
        // The send time is recorded before the request, so it is stored even if the call throws.
        markSendTime(inputJobEntity.localId, retryState)
        val job = inputJobEntity.toApiJob()
        // Jobs that already have a server id are updated, the rest are created
        val result = if ((inputJobEntity.id ?: -1L) > 0L) {
            apiJobsRepository.updateJob(job)
        } else {
            apiJobsRepository.createJob(job)
        }
        // The copy takes result.apiId (the server's id) on every outcome, but only the SUCCESS
        // branch writes it to jobsDao.
        val entity = inputJobEntity.copy(id = result.apiId)
        when (result.type) {
            SendResult.Type.SUCCESS -> {
                // pendingUpdate must be cleared before the entity is saved below.
                entity.pendingUpdate = false
                app.trackerDB.historyEventRepository.updateTrackerEventStatus(
                    entity.trackerEventId,
                    RetryState.Status.OK
                )
                jobsDao.updateServerIdAndReduceUpdatesPending(
                    entity,
                    RetryEntity.Type.JOB
                )
                // Form responses stored against the local job id are re-pointed at the new server
                // id.
                app.formsDB.updateJobIdOfFormResponsesByLocalJobId(entity.localId, entity.id)
                SyncJobsToCalendarWorker.enqueueCreateOrEditSingle(app, entity.localId)
            }
            SendResult.Type.FAIL_MANUAL -> {
                app.trackerDB.historyEventRepository.updateTrackerEventStatus(
                    entity.trackerEventId,
                    RetryState.Status.ERROR,
                    result.message
                )
                // FAIL_MANUAL puts the job into manual retry. Every other non-success result goes
                // to backoff instead.
                setToManualRetry(entity.localId, retryState)
            }
            else -> {
                app.trackerDB.historyEventRepository.updateTrackerEventStatus(
                    entity.trackerEventId,
                    RetryState.Status.ERROR,
                    result.message
                )
                setToBackoff(entity.localId, retryState)
            }
        }
    }
}
