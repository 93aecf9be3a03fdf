/*
 * Room data-access interface for the pendingforms table. It looks rows up by job local id, form id
 * or row id, filters them on the completed flag, and inserts, updates and deletes them. Results
 * come back as lists, as a nullable single row, or as a Flow that Room re-emits when the table
 * changes.
 */
package com.obvobex.info.androidtracker.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import com.obvobex.info.androidtracker.models.PendingForm

import kotlinx.coroutines.flow.Flow

@Dao
interface PendingFormDao {
    @Query("SELECT * FROM pendingforms")
    fun getAll(): List<PendingForm>

    @Query("SELECT * FROM pendingforms WHERE job_local_id = :jobId")
    fun getAllFromJob(jobId: Long): List<PendingForm>

    @Query(
        "SELECT * FROM pendingforms " +
            "WHERE job_local_id = :localJobId " +
            "AND completed = 0"
    )
    fun getFromJobNotCompleted(localJobId: Long): List<PendingForm>

    @Query("SELECT * FROM pendingforms WHERE job_local_id = :jobId")
    fun getAllFromJobAsFlow(jobId: Long): Flow<List<PendingForm>>

    /**
     * LIMIT 1 returns just the first match when a job holds several rows for one form, and null
     * when there is none.
     */
    @Query(
        "SELECT * FROM pendingforms " +
            "WHERE job_local_id = :localJobId AND form_id = :formId LIMIT 1"
    )
    fun getSinglePendingFormFromJob(localJobId: Long, formId: Long): PendingForm?

    @Query(
        "SELECT * FROM pendingforms " +
            "WHERE job_local_id = :localJobId AND form_id = :formId " +
            "AND completed = 0 LIMIT 1"
    )
    fun getSinglePendingFormFromJobNotCompleted(localJobId: Long, formId: Long): PendingForm?

    @Query("SELECT * FROM pendingforms WHERE completed = 1")
    fun getAllCompleted(): List<PendingForm>

    /**
     * Selects completed rows whose timestamp is strictly below the argument, so a row stamped
     * exactly at it is left out.
     */
    @Query(
        "SELECT * FROM pendingforms " +
            "WHERE timestamp < :fromTimestamp " +
            "AND completed = 1"
    )
    fun getAllCompletedFromTimestamp(fromTimestamp: Long): List<PendingForm>

    @Query("SELECT * FROM pendingforms WHERE id = :id LIMIT 1")
    fun getById(id: Long): PendingForm?

    @Insert
    fun insert(pendingForm: PendingForm): Long

    /**
     * With ABORT, a constraint violation throws and the row stays unchanged.
     */
    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(pendingForm: PendingForm)

    @Delete
    fun delete(pendingForm: PendingForm)

    /**
     * Removes only the completed rows for the job and form; unfinished ones remain.
     */
    @Query(
        "DELETE FROM pendingforms "+
                "WHERE job_local_id = :jobLocalId "+
                "AND form_id = :surveyID " +
                "AND completed = 1"
    )
    fun deleteCompletedForJob(jobLocalId: Long, surveyID: Long)
}
