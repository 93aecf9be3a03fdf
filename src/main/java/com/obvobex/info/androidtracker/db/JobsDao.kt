/*
 * Room data access for the job table, covering lookups, writes, counts and searches over jobs,
 * with some queries joined to tracked_status, retry_entity and pointOfInterest. Server syncs pass
 * through insertOrUpdate, which writes incoming jobs while keeping fields that exist only on the
 * device. Local edits raise the updatesPending counter through updateAndIncreaseUpdatesPending.
 * Once the server confirms a job, updateServerIdAndReduceUpdatesPending stores the server id,
 * lowers the counter and deletes the retry row. The count and Flow queries treat a job as awaiting
 * upload while a NEW retry_entity row of type JOB points at its localId.
 */
package com.obvobex.info.androidtracker.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.LatestLocation
import kotlinx.coroutines.flow.Flow
import org.joda.time.LocalDateTime

@Dao
interface JobsDao {

    @get:Query("SELECT * FROM job")
    val all: List<JobEntity>

    /**
     * Looks up by the server id column, the same column that deleteByServerId and updateServerId
     * use, and returns null when no row matches.
     */
    @Query("SELECT * FROM job WHERE id = :id")
    fun getJobById(id: Long): JobEntity?

    @Query("select * from job where calendar_event_composed_id !='null' ")
    fun getAllWithCalendarId(): List<JobEntity>

    /**
     * Looks up by localId, the device-side key that retry_entity.object_id and the update queries
     * refer to.
     */
    @Query("SELECT * FROM job WHERE localId = :localId")
    fun getJobByLocalId(localId: Long): JobEntity?

    @Query("SELECT * FROM job WHERE trackerEventId = :eventId")
    fun getJobByEventId(eventId: Long): JobEntity?

    @Insert
    fun insert(vararg jobEntities: JobEntity): List<Long>

    /**
     * Returns the rowid SQLite assigns to the new row.
     */
    @Insert
    fun insertSingle(jobEntity: JobEntity): Long


    /**
     * Returns the number of rows changed, so zero means no stored row matched the entity's key.
     */
    @Update
    fun update(jobEntity: JobEntity): Int


    @Delete
    fun delete(jobEntity: JobEntity)

    @Query("DELETE FROM job WHERE id = :jobServerId")
    fun deleteByServerId(jobServerId: Long)

    /**
     * A job counts as open when its status row in tracked_status has is_in_progress = 1, and the
     * inner join drops jobs whose status has no tracked_status row.
     */
    @get:Query("SELECT j.* FROM job AS j " +
            "INNER JOIN tracked_status AS ts on j.status = ts.id " +
            "WHERE ts.is_in_progress = 1")
    val allOpenList: List<JobEntity>

    /**
     * Stores the given jobs, skipping those already known as completed or cancelled, and returns
     * the open jobs that are missing from the given list and have no pending updates.
     */
    @Transaction
    fun insertOrUpdate(jobEntities: List<JobEntity>): List<JobEntity>{
        // These server ids identify the incoming jobs, so any open job not among them was left out
        // by the caller.
        val idsToUpdate = jobEntities.map{it.id}
        // Computed before any write. For example, with open jobs A (id 1, pending 0), B (id 2,
        // pending 0) and C (id 3, pending 2) and incoming [A], the result is [B], because C still
        // has local changes.
        val pending = allOpenList
            .filterNot{ idsToUpdate.contains(it.id) }
            .filter{ it.updatesPending == 0}

        // Only completed or cancelled jobs whose start date is today or later land in this map, so
        // finished jobs with earlier start dates can still be overwritten below.
        val jobsFromApiNonUpdatable = allCompletedOrCancelledBlocking
            .associateBy{it.id}
        // An incoming job with no server id throws at the !! below. A job matched by server id is
        // updated, and any other job is inserted.
        jobEntities.filterNot{it.id in jobsFromApiNonUpdatable}.forEach { dto ->
            getJobById(dto.id!!)?.let {
                // These three fields exist only on the device, and copying them keeps the row's
                // local key and links instead of the values carried by the incoming object.
                dto.localId = it.localId
                dto.trackerEventId = it.trackerEventId
                dto.calendarEventComposedId = it.calendarEventComposedId
                update(dto)
            } ?: run { insert(dto) }
        }
        return pending
    }

    /**
     * Finds duplicates among other jobs, since excludeLocalId skips the job being checked.
     * startDay must be year-month-day with zero-padded dashes so it equals strftime's output.
     */
    @Query("SELECT COUNT(*) FROM job " +
                  "WHERE jobObjective = :objective " +
                  "AND status = :status " +
                  "AND strftime('%Y-%m-%d', jobStartDate) = :startDay " +
                  "AND jobStartTime = :startTime " +
                  "AND localId != :excludeLocalId")
    fun countSame(objective: String, status: Int, startDay: String, startTime: Long, excludeLocalId: Long): Int

    /**
     * Matches jobs that have no start date, whether stored as NULL or as an empty string.
     */
    @Query("SELECT COUNT(*) FROM job " +
                  "WHERE jobObjective = :objective " +
                  "AND status = :status " +
                  "AND (jobStartDate IS NULL OR jobStartDate = '') " +
                  "AND localId != :excludeLocalId")
    fun countSameWithoutDate(objective: String, status: Int, excludeLocalId: Long): Int

    /**
     * Same day regardless of start time.
     */
    @Query("SELECT COUNT(*) FROM job " +
                  "WHERE jobObjective = :objective " +
                  "AND status = :status " +
                  "AND strftime('%Y-%m-%d', jobStartDate) = :startDay " +
                  "AND localId != :excludeLocalId")
    fun countSameWithoutTime(objective: String, status: Int, startDay: String, excludeLocalId: Long): Int

    /**
     * SQLite's CURRENT_DATE is in UTC. Rows are not filtered by status and come newest first.
     */
    @Query("SELECT * FROM job " +
                  "WHERE jobStartDate IS NOT NULL "+
                  "AND strftime('%Y-%m-%d', jobStartDate) >= CURRENT_DATE "+
                  "ORDER BY jobStartDate DESC")
    fun getAllOpenAndWithStartDate(): List<JobEntity>

    /**
     * 'now' is UTC. A start date strftime cannot parse yields NULL, which fails the comparison and
     * drops the row.
     */
    @Query("SELECT * FROM job " +
                  "WHERE jobStartDate IS NOT NULL "+
                  "AND strftime('%Y-%m-%d %H:%M:%S', jobStartDate) >= strftime('%Y-%m-%d %H:%M:%S', 'now') "+
                  "ORDER BY jobStartDate DESC")
    fun getAllOpenAndWithStartDateAndTime(): List<JobEntity>

    /**
     * Completed or cancelled means the status row has is_in_progress = 0. Only jobs starting today
     * or later are returned.
     */
    @get:Query("SELECT * FROM job AS j " +
                  "WHERE j.jobStartDate IS NOT NULL " +
                  "AND strftime('%Y-%m-%d', j.jobStartDate) >= CURRENT_DATE " +
                  "AND j.status IN (SELECT ts.id FROM tracked_status AS ts WHERE ts.is_in_progress = 0) " +
                  "ORDER BY jobStartDate DESC")
    val allCompletedOrCancelledBlocking: List<JobEntity>

    /**
     * Each matching retry row yields one result row, so a job with two NEW retry rows appears
     * twice. The Flow emits again when the queried tables change.
     */
    @Query("SELECT j.* FROM job AS j " +
                  "INNER JOIN retry_entity AS r ON j.localId = r.object_id " +
                  "WHERE r.type = :type " +
                  "AND r.state = :newState " +
                  "AND j.endDate IS NULL AND (j.jobStartDate IS NULL OR j.jobStartDate = '') " +
                  "AND j.endDate IS NULL AND (j.jobStartDate IS NULL OR j.jobStartDate = '')")
    fun getWithoutDateAndWithoutRetryErrors(
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        newState: RetryState.Const = RetryState.Const.NEW
    ): Flow<List<JobEntity>>

    /**
     * GROUP BY localId collapses several retry rows for the same job, so each job counts once.
     */
    @Query("SELECT COUNT(*) FROM ( " +
                  "SELECT j.localId FROM job AS j " +
                  "INNER JOIN retry_entity AS r ON j.localId = r.object_id " +
                  "WHERE r.type = :type " +
                  "AND r.state = :newState " +
                  "AND j.endDate IS NULL AND (j.jobStartDate IS NULL OR j.jobStartDate = '') " +
                  "GROUP BY j.localId " +
                  ") AS uniqueLocalIds")
    fun countWithoutDateAndWithoutRetryErrors(
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        newState: RetryState.Const = RetryState.Const.NEW
    ): LiveData<Int>

    /**
     * Bounds are inclusive and compared as text, so they must use the same format as the stored
     * jobStartDate.
     */
    @Query("SELECT j.* FROM job AS j " +
                  "INNER JOIN retry_entity AS r ON j.localId = r.object_id " +
                  "WHERE r.type = :type " +
                  "AND r.state = :newState " +
                  "AND j.jobStartDate IS NOT NULL " +
                  "AND j.jobStartDate >= :startTime " +
                  "AND j.jobStartDate <= :endTime")
    fun getInsidePeriodWithoutRetryErrors(
        startTime: String,
        endTime: String,
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        newState: RetryState.Const = RetryState.Const.NEW
    ): Flow<List<JobEntity>>

    /**
     * Same counting as above, limited to start dates inside the window and leaving out the given
     * status ids.
     */
    @Query("SELECT COUNT(*) FROM ( " +
                  "SELECT j.localId FROM job AS j " +
                  "INNER JOIN retry_entity AS r ON j.localId = r.object_id " +
                  "WHERE r.type = :type " +
                  "AND r.state = :newState " +
                  "AND j.status NOT IN (:cancelledStatusesIds) " +
                  "AND j.jobStartDate IS NOT NULL " +
                  "AND j.jobStartDate >= :startTime " +
                  "AND j.jobStartDate <= :endTime " +
                  "GROUP BY j.localId " +
                  ") AS uniqueLocalIds")
    fun countInsidePeriodWithoutRetryErrors(
        startTime: String,
        endTime: String,
        cancelledStatusesIds: List<Int>,
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        newState: RetryState.Const = RetryState.Const.NEW
    ): Int

    /**
     * Completed jobs are counted by endDate rather than start date.
     */
    @Query("SELECT COUNT(*) FROM ( " +
                  "SELECT j.localId FROM job AS j " +
                  "INNER JOIN retry_entity AS r ON j.localId = r.object_id " +
                  "WHERE r.type = :type " +
                  "AND r.state = :newState " +
                  "AND j.status IN (:completedStatusesIds) " +
                  "AND j.endDate IS NOT NULL " +
                  "AND j.endDate >= :startTime " +
                  "AND j.endDate <= :endTime " +
                  "GROUP BY j.localId " +
                  ") AS uniqueLocalIds")
    fun countCompletedInsidePeriodWithoutRetryErrors(
        startTime: String,
        endTime: String,
        completedStatusesIds: List<Int>,
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        newState: RetryState.Const = RetryState.Const.NEW
    ): Int

    /**
     * Removes the retry marker for one object, which takes it out of the retry-joined queries
     * above.
     */
    @Query("DELETE FROM retry_entity WHERE type = :type AND object_id = :objectId")
    fun deleteRetryEntity(type: RetryEntity.Type, objectId: Long)

    @Query("UPDATE job SET id = :jobId WHERE localId = :jobLocalId")
    fun updateServerId(jobLocalId: Long, jobId: Long)

    /**
     * Writes the status change, coordinates and pending counter in one statement and returns the
     * number of rows changed.
     */
    @Query("UPDATE job SET " +
                  "updatesPending = :updatesPending, " +
                  "status = :status, " +
                  "latitude = :latestLocation.latitude, " +
                  "longitude = :latestLocation.longitude, " +
                  "altitude = :latestLocation.altitude, " +
                  "lastStatusChange = :lastStatusChangeDate " +
                  "WHERE localId = :localId")
    fun updateStatusAndUpdatesPending(localId: Long, status: Int, lastStatusChangeDate: LocalDateTime,
                                      latestLocation: LatestLocation,
                                      updatesPending: Int): Int

    @Transaction
    fun updateServerIdAndReduceUpdatesPending(jobEntity: JobEntity, type: RetryEntity.Type){
        // Both ids must be set, or the !! throws before anything is written.
        updateServerId(jobEntity.localId!!, jobEntity.id!!)
        val updatesPending = getUpdatesPending(jobEntity.localId)
        // A missing row reads as null and becomes 0. Otherwise the counter drops by one, for
        // example 3 becomes 2.
        val newValue = (updatesPending ?: 1) - 1
        setUpdatesPending(jobEntity.localId!!, newValue)
        deleteRetryEntity(type, jobEntity.localId!!)
    }

    @Query("SELECT updatesPending FROM job WHERE localId = :jobLocalId")
    fun getUpdatesPending(jobLocalId: Long): Int?

    @Query("UPDATE job SET updatesPending = :updatesPending WHERE localId = :jobLocalId")
    fun setUpdatesPending(jobLocalId: Long, updatesPending: Int)

    @Query("UPDATE job SET historyEventId = :historyEventId WHERE localId = :jobLocalId")
    fun updateHistoryEventId(jobLocalId: Long, historyEventId: Long): Int

    /**
     * Matches a counter of exactly 1, so rows with a higher count are not returned.
     */
    @Query("SELECT * FROM job WHERE updatesPending = 1")
    fun withUpdatesPending(): List<JobEntity>

    /**
     * The counter is read fresh from the table, so a stale value on the entity is ignored. With no
     * row, the new value is 1.
     */
    @Transaction
    fun updateAndIncreaseUpdatesPending(jobEntity: JobEntity): Int{
        val updatesPending = getUpdatesPending(jobEntity.localId!!)
        val newValue = updatesPending?.plus(1) ?: 1
        return update(jobEntity.copy(updatesPending = newValue))
    }

    @Query("DELETE FROM job")
    fun deleteAll()

    @Query("DELETE FROM job WHERE localId IN (:ids)")
    fun deleteByIds(ids: List<Long>)

    /**
     * Rows with server id 0 and rows without a start date are kept. The comparison is string-wise,
     * so day must match the stored format.
     */
    @Query("DELETE FROM job WHERE id != 0 AND jobStartDate IS NOT NULL AND jobStartDate < :day")
    fun deleteOlderThan(day: String)

    /**
     * Swaps a POI's local id for its server id on every job that references it.
     */
    @Query("UPDATE job SET pointOfInterestId = :poiId where pointOfInterestId = :poiLocalId")
    fun updatePoiId(poiId: Long, poiLocalId: Long)

    /**
     * The constraint is used as given, so callers supply the % wildcards and lowercase text.
     */
    @Query("SELECT DISTINCT j.* FROM job AS j " +
                  "WHERE lower(j.jobObjective) LIKE :constraint " +
                  "OR lower(j.description) LIKE :constraint")
    fun fetchJobsByNameOrDescription(
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        constraint: String
    ): List<JobEntity>

    @Query("SELECT DISTINCT j.* FROM job AS j " +
                 "INNER JOIN tracked_status AS ts on j.status = ts.id " +
                 "WHERE lower(ts.status_name) LIKE :constraint")
    fun fetchJobsByQueryLikeStatusName(
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        constraint: String
    ): List<JobEntity>

    @Query("SELECT DISTINCT j.* FROM job AS j " +
                 "INNER JOIN pointOfInterest AS p on j.pointOfInterestId = p.pointOfInterestId " +
                 "WHERE lower(p.pointOfInterestName) LIKE :constraint")
    fun fetchJobsByQueryLikePoiName(
        type: RetryEntity.Type = RetryEntity.Type.JOB,
        constraint: String
    ): List<JobEntity>

    /**
     * Results are concatenated in the order name or description, status and POI. distinct() then
     * drops repeats by equality, keeping the first occurrence.
     */
    @Transaction
    fun searchJobs(constraint: String): List<JobEntity>{
        val fromNameOrDescription = fetchJobsByNameOrDescription(constraint = constraint)
        val fromStatusName = fetchJobsByQueryLikeStatusName(constraint = constraint)
        val fromPoiName = fetchJobsByQueryLikePoiName(constraint = constraint)
        val results = fromNameOrDescription+
                      fromStatusName +
                      fromPoiName
        return results.distinct()
    }
}
