/*
 * Room access to the job_statuses table. allAsFlow emits a new list whenever the table changes,
 * while the other reads each return one snapshot. updateJobStatuses swaps the whole contents in
 * one transaction.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.obvobex.info.androidtracker.jobs.entities.JobStatusEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface JobStatusesDao {
    @Query("SELECT * FROM job_statuses")
    fun allAsFlow(): Flow<List<JobStatusEntity>>

    @Query("SELECT * FROM job_statuses WHERE workflowId = :workflow")
    fun filteredByWorkflow(workflow: Int): List<JobStatusEntity>

    @Query("SELECT * FROM job_statuses")
    fun allAsList(): List<JobStatusEntity>

    @Query("Select * from job_statuses where id = :id")
    fun getById(id: Long): JobStatusEntity?

    @Insert
    fun insert(jobStatus: List<JobStatusEntity?>?): List<Long>?

    @Query("DELETE FROM job_statuses")
    fun deleteAll()

    /**
     * Replaces all stored job statuses with the given ones.
     */
    @Transaction
    fun updateJobStatuses(active: List<JobStatusEntity>) {
        // Both steps share the transaction, so if the insert throws, the delete is rolled back and
        // the old statuses stay. An empty list leaves the table empty.
        deleteAll()
        insert(active)
    }

    @Query("SELECT cancelReferenceId FROM job_statuses WHERE cancelReferenceId IS NOT NULL")
    fun cancelledIds(): List<Int>

    @Query("DELETE FROM job_statuses WHERE id IN (:idList)")
    fun deleteIds(idList: List<Long?>)
}
