package info.obvobex.lib.jobs.repository

import info.obvobex.lib.jobs.JobStatus
import kotlinx.coroutines.flow.Flow

/**
 * The job statuses of the client, in their display order.
 */
interface JobStatusesRepository {
    fun getJobStatuses(): Flow<List<JobStatus>>

    suspend fun getJobStatusesList(): List<JobStatus>

    /** True when the client hides the preset statuses and offers only its own. */
    suspend fun isDisablePresetJobStatuses(): Boolean

    suspend fun getCompletedWorkflowJobStatuses(): List<JobStatus>
}
