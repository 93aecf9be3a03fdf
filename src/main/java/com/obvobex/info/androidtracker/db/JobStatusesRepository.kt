/*
 * Keeps a local store of job statuses in step with the server and reads them back as shared
 * JobStatus models. fetchJobsStatutes pulls statuses from the API, orders them by the server's
 * custom order, numbers them by position and hands them to the DAO, while a preferences flag
 * records whether preset statuses are disabled. When the API answers not found, forbidden or bad
 * request, three default statuses built from the Context are stored instead. Reads go through the
 * DAO and convert each entity, and the suspending ones run on the IO dispatcher.
 */
package com.obvobex.info.androidtracker.db

import android.content.Context
import android.content.SharedPreferences

import com.obvobex.info.repository.ApiJobStatusesRepository
import com.obvobex.info.repository.HttpClient

import info.obvobex.lib.jobs.JobStatus

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class JobStatusesRepository(
    private val jobStatusesDao: JobStatusesDao,
    private val apiJobsRepository: ApiJobStatusesRepository,
    private val preferences: SharedPreferences
) : info.obvobex.lib.jobs.repository.JobStatusesRepository {

    /**
     * Backed directly by SharedPreferences, so each read queries the preferences and each write is
     * applied asynchronously; it reads false until first set.
     */
    private var disablePresetJobStatuses: Boolean
        get() = preferences.getBoolean(PREF_DISABLE_PRESETS_JOB_STATUSES, false)
        set(value) = preferences.edit().putBoolean(PREF_DISABLE_PRESETS_JOB_STATUSES, value).apply()


    override fun getJobStatuses(): Flow<List<JobStatus>> =
        jobStatusesDao.allAsFlow().map { statuses -> statuses.map { it.toJobStatus() } }

    override suspend fun getJobStatusesList(): List<JobStatus> = withContext(Dispatchers.IO) {
        jobStatusesDao.allAsList().map { it.toJobStatus() }
    }

    override suspend fun isDisablePresetJobStatuses(): Boolean {
        return disablePresetJobStatuses
    }

    override suspend fun getCompletedWorkflowJobStatuses(): List<JobStatus> =
        withContext(Dispatchers.IO) {
            jobStatusesDao.filteredByWorkflow(1)
                .map { it.toJobStatus() }
        }

    /**
     * Unlike the suspending reads, this does not switch to the IO dispatcher, so the caller's
     * thread runs the DAO query.
     */
    fun getById(id: Long): JobStatus? {
        return jobStatusesDao.getById(id)?.toJobStatus()
    }

    suspend fun fetchJobsStatutes(context: Context): Boolean = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = apiJobsRepository.fetchStatuses()
            // Sorts by each id's position in customOrder, and an id missing from it gets -1 and
            // sorts first. For example, customOrder ["7","3"] with ids 3, 7, 9 gives 9, 7, 3 with
            // indexes 0, 1, 2.
            val jobStatuses = response?.data?.sortedBy { status ->
                response.customOrder.indexOf(status.id.toString())
            }?.mapIndexed { index, apiJobStatus ->
                apiJobStatus.toJobStatus(index)
            }

            // A null response or null data returns false and leaves both the stored statuses and
            // the preset flag untouched.
            if (response == null || jobStatuses == null) {
                return@withContext false
            }

            updateHiddenPresetsValue(response.disablePresetJobStatuses)

            updateJobsStatuses(jobStatuses)

            return@withContext true

        } catch (e: HttpClient.NotFoundIOException) {
            // These three HTTP failures count as success: the stored statuses become the defaults
            // and the preset flag keeps its old value. Other exceptions propagate to the caller.
            updateJobsStatuses(generateDefaultStatuses(context))
            return@withContext true
        } catch (e: HttpClient.ForbiddenIOException) {
            updateJobsStatuses(generateDefaultStatuses(context))
            return@withContext true
        } catch (e: HttpClient.BadRequestIOException) {
            updateJobsStatuses(generateDefaultStatuses(context))
            return@withContext true
        }
    }

    private fun updateHiddenPresetsValue(hidePresets: Boolean) {
        disablePresetJobStatuses = hidePresets
    }

    private fun updateJobsStatuses(jobStatuses: List<JobStatus>) {
        jobStatusesDao.updateJobStatuses(jobStatuses.map { it.toJobStatusEntity() })
    }

    /**
     * The list order is pending, completed, cancelled, but those positions are not passed in as
     * indexes.
     */
    private fun generateDefaultStatuses(context: Context) : List<JobStatus> {
        return listOf(
            JobStatus.pending(context),
            JobStatus.completed(context),
            JobStatus.cancelled(context),
        )
    }

    companion object {
        private const val PREF_DISABLE_PRESETS_JOB_STATUSES =
            "tracker.prefs.disable_preset_job_statuses"
    }
}
