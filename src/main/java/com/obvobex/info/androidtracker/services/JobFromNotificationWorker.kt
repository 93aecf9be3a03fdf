/*
 * Refreshes one job after a notification, through WorkManager. The job ID comes from the input
 * data, and a missing ID ends the work as a success with no effect. The job is fetched from the
 * API. If it is assigned to the current user, it is written to the local jobs. Otherwise, its
 * local copy is deleted by server ID. updateOrDeleteJob enqueues the work so that it runs only
 * with a connected network.
 */
package com.obvobex.info.androidtracker.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obvobex.info.androidtracker.app.TrackerApp
import info.obvobex.lib.jobs.models.toJob
import kotlinx.coroutines.runBlocking

class JobFromNotificationWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // 0 is the default when the extra is absent, and it is treated as "no job".
        val jobId = inputData.getLong(EXTRA_JOB_ID, 0)

        if (jobId != 0L) {
            val ctx = applicationContext as TrackerApp

            val apiJob = ctx.api.jobsRepository.fetchById(jobId)
            val userId = ctx.getPrefs().userID
            val jobsRepository = ctx.appJobsRepository
            // A job that cannot be fetched makes WorkManager retry later
            // under its backoff policy.
            if (apiJob != null) {
                // doWork must return synchronously, so runBlocking holds this worker thread until
                // the repository calls finish.
                runBlocking {
                    // A job with no assigned user is treated like one assigned to someone else and
                    // is removed locally.
                    if (apiJob.assignedUserId != null && apiJob.assignedUserId == userId) {
                        jobsRepository.updateJobs(listOf(apiJob.toJob()), false)
                    } else {
                        jobsRepository.deleteByServerId(apiJob.id)
                    }
                }
            } else {
                return Result.retry()
            }
        }
        return Result.success()
    }

    companion object {
        private const val EXTRA_JOB_ID = "extra_job_id"

        fun updateOrDeleteJob(context: Context, jobId: Long) {
            val data = Data.Builder()
                .putLong(EXTRA_JOB_ID, jobId)
                .build()
            // Requiring CONNECTED means the fetch is not attempted offline; WorkManager waits
            // until a network is available.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val work = OneTimeWorkRequest.Builder(JobFromNotificationWorker::class.java)
                .setConstraints(constraints)
                .setInputData(data)
                .build()
            val workManager = WorkManager.getInstance(context)

            workManager.enqueue(work)
        }
    }
}
