/*
 * Writes a job's new status, status-change time and location in one DAO update while raising its
 * pending-update counter by one, and returns the DAO's result.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.LatestLocation

import info.obvobex.lib.jobs.JobStatus

import org.joda.time.LocalDateTime

import kotlin.ranges.coerceAtLeast

internal class UpdateStatusAndPendingAction(private val repository: JobsRepository,
                                            private val jobStatus: JobStatus,
                                            private val job: JobEntity,
                                            private val jobLocalId: Long,
                                            private val lastStatusChangeDate: LocalDateTime,
                                            private val location: LatestLocation) {

    suspend fun run(): Int {
        val dao = repository.jobsDao
        val statusId = jobStatus.id.toInt()
        // A negative stored count counts as zero before one is added, so -3 becomes 1 and 2
        // becomes 3.
        val updatesPending = job.updatesPending.coerceAtLeast(0) + 1
        return dao.updateStatusAndUpdatesPending(
                jobLocalId,
                statusId,
                lastStatusChangeDate,
                location,
                updatesPending)
    }
}
