/*
 * Job types, read once as a list or watched as a Flow.
 */
package info.obvobex.lib.jobs.repository

import info.obvobex.lib.jobs.models.JobType
import kotlinx.coroutines.flow.Flow

interface JobTypesRepository {
    fun getJobTypes(): List<JobType>

    fun getJobTypesAsFlow(): Flow<List<JobType>>
}
