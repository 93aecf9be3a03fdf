package info.obvobex.apirepository

import info.obvobex.apirepository.model.ApiJob
import info.obvobex.apirepository.model.SendResult

/**
 * The jobs API as the jobs library uses it.
 */
interface ApiJobsRepository {
    suspend fun fetchJobsAssignedToMe(changedDate: Long): List<ApiJob>?
    fun fetchById(id: Long): ApiJob?
    fun updateJob(job: ApiJob): SendResult
    fun createJob(job: ApiJob): SendResult
}
