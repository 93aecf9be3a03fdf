/*
 * Declares the storage, query, sync and sorting operations for jobs, and gives default
 * implementations for creating and editing a job. createJob and editJob follow the same path: they
 * reject a time overlap through findJobWithDateConflict, then reject a duplicate objective through
 * areValuesUnique, then build the Job with start and end date-times taken from the start day, and
 * finally persist it with insert or update. Both defaults rely on the implementer's
 * getAllOpenAndWithStartDateAndTime and countSame* methods. The outcome is wrapped in an
 * EditJobResult.
 */
package info.obvobex.lib.jobs.repository

import android.location.Location
import android.util.Log

import androidx.lifecycle.LiveData

import info.obvobex.apirepository.model.JobCustomFieldSchema
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.lib.jobs.FormResult
import info.obvobex.lib.jobs.JobStatus
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.models.PendingFormOfJob
import info.obvobex.lib.jobs.models.Recurrence
import info.obvobex.lib.jobs.models.SortingOption
import info.obvobex.lib.jobs.models.toEpoch
import info.obvobex.lib.pois.interfaces.LibraryPoi
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup

import kotlinx.coroutines.flow.Flow

import org.joda.time.DateTimeZone
import org.joda.time.Interval
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

interface JobsRepository {
	suspend fun insert(job: Job): Long
	suspend fun createJob(
		assignedUserId: Long?,
		assignedUserIds: List<Long>,
		jobObjective: String,
		jobDescription: String?,
		address: String?,
		contactName: String?,
		contactEmail: String?,
		phoneNumber: String?,
		localStartDay: LocalDate,
		localStartTime: LocalTime?,
		localEndTime: LocalTime?,
		poi: LibraryPoi?,
		selectedForms: LiveData<ArrayList<FormSummaryDAO>>?,
		recurrence: Recurrence?,
		status: Long,
		jobTypeId: Long?,
		customFields: Map<String, Any>?
	): EditJobResult {
		// The overlap check runs only when both a start and an end time are given, so a job with
		// only a start time never takes part in it.
		if (localStartDay != null && localStartTime != null && localEndTime != null) {
			val conflictigJob =
				findJobWithDateConflict(localStartDay, localStartTime, localEndTime)
			if (conflictigJob != null) {
				return EditJobResult(EditJobResult.Result.ERROR_JOB_INTERSECTION, conflictigJob)
			}
		}
		// The duplicate check runs after the overlap check, so a job that fails both checks
		// reports ERROR_JOB_INTERSECTION.
		if (!areValuesUnique(jobObjective, localStartDay, localStartTime)) {
			return EditJobResult(EditJobResult.Result.ERROR_JOB_WITH_SAME_NAME)
		}
		// Form ids come from the LiveData's current value. A null LiveData or a null value gives
		// an empty list.
		val forms = ArrayList(selectedForms?.value?.map { it.serverID } ?: emptyList())
		// Start and end both use the start day. For a day D with times 09:00 and 10:30, the result
		// is D 09:00 and D 10:30. An end time earlier than the start time is not moved to the next
		// day.
		val dateTimeStart =
			if (localStartDay != null && localStartTime != null) localStartDay.toLocalDateTime(
				localStartTime
			) else null
		val dateTimeEnd =
			if (localStartDay != null && localEndTime != null) localStartDay.toLocalDateTime(
				localEndTime
			) else null
		val lastChanged = LocalDateTime.now()
		// localId 0L marks the job as new. recurrence is always a fresh Recurrence, and all of its
		// fields are null when no recurrence is given. The Long status is narrowed with toInt.
		val job = Job(
			localId = 0L,
			assignedUserId = assignedUserId,
			objective = jobObjective,
			description = jobDescription,
			lastStatusChangeDate = lastChanged,
			status = status.toInt(),
			address = address,
			startDay = localStartDay,
			contactName = contactName,
			contactEmail = contactEmail,
			startDateTime = dateTimeStart,
			endDateTime = dateTimeEnd,
			formIds = forms,
			contactPhone = phoneNumber,
			poiId = poi?.serverId,
			localPoiId = poi?.localId,
			recurrence = Recurrence(
				recurrence?.frequency, recurrence?.interval,
				recurrence?.endDate, recurrence?.exceptions
			),
			jobTypeId = jobTypeId,
			customFields = customFields,
			assignedUserIds = assignedUserIds
		)
		// The id returned by insert is only logged. The returned Job is the one built above, so
		// its localId is still 0L.
		val jobId = insert(job)
		Log.v("DbJobsRepository", "Inserted job id=$jobId")
		return EditJobResult(EditJobResult.Result.SUCCESS_CREATE, job)
	}

	suspend fun getAllOpenAndWithStartDateAndTime(): List<Job>

	suspend fun getJobsOrder(): Map<Long, Int>

	suspend fun storeJobsOrder(jobsIndex: Map<Long, Int>)

	fun getJobsFromSearchQuery(): Flow<List<Job>>

	fun searchJobs(query:String)

	/**
	 * areValuesUnique calls this with workflowRole 0 and treats a result of zero as unique.
	 * jobLocalId is 0L for a new job and the edited job's localId on edit.
	 */
	suspend fun countSame(
		objective: String,
		workflowRole: Int,
		startDay: String,
		startTime: Long,
		jobLocalId: Long
	): Int

	suspend fun countSameWithoutTime(
		objective: String, workflowRole: Int, startDay: String, jobLocalId: Long
	): Int

	suspend fun countSameWithoutDate(objective: String, workflowRole: Int, jobLocalId: Long): Int

	suspend fun countCompletedInsidePeriodWithoutErrors(start: String, end: String, completedJobStatusesIds: List<Int>): Int

	suspend fun countNotCancelledInsidePeriodWithoutErrors(start: String, end: String): Int

	suspend fun lastChangedDate(): Long

	suspend fun updateJobs(jobs: List<Job>, unassignJobs: Boolean)

	fun getJobByLocalId(localJobId: Long): Job?

	fun getJobByServerId(serverJobId: Long): Job?

	fun getJobsWithoutDateAndWithoutRetryErrors(): Flow<List<Job>>
	fun countJobsWithoutDateAndWithoutRetryErrors(): LiveData<Int>

	fun getJobsWithoutRetryErrors(start: String, end: String): Flow<List<Job>>

	fun lastSortingOptionForKey(key: Int): SortingOption
	fun setLastSortingOptionForKey(key: Int, sortingOption: SortingOption)

	suspend fun fetchFromNetworkAndUpdate()

	suspend fun getJobCustomFieldSchema(): JobCustomFieldSchema

	/**
	 * editJob passes null for jobStatus and keeps the default pendingUpdate = true. The Int result
	 * is what editJob logs as a count.
	 */
	suspend fun update(job: Job, jobStatus: JobStatus?, pendingUpdate: Boolean = true): Int

	suspend fun editJob(
		assignedUserId: Long?,
		assignedUserIds: List<Long>,
		job: Job,
		jobObjective: String,
		jobDescription: String?,
		address: String?,
		contactName: String?,
		contactEmail: String?,
		phoneNumber: String?,
		localStartDay: LocalDate,
		localStartTime: LocalTime?,
		localEndTime: LocalTime?,
		poi: LibraryPoi?,
		poiGroup: LibraryPoiGroup?,
		selectedForms: LiveData<ArrayList<FormSummaryDAO>>?,
		recurrence: Recurrence?,
		status: Long,
		jobTypeId: Long?,
		customFields: Map<String, Any>?
	): EditJobResult {
		// The edited job's own localId is passed, so its stored interval is skipped and cannot
		// conflict with itself.
		if (localStartDay != null && localStartTime != null && localEndTime != null) {
			val conflictigJob =
				findJobWithDateConflict(
					localStartDay,
					localStartTime,
					localEndTime,
					job.localId
				)
			if (conflictigJob != null) {
				return EditJobResult(EditJobResult.Result.ERROR_JOB_INTERSECTION, conflictigJob)
			}
		}
		// The job's localId is passed here for the same reason as the overlap check, so the edited
		// job is not counted against itself.
		if (!areValuesUnique(
				jobObjective,
				localStartDay,
				localStartTime,
				job.localId
			)
		) {
			return EditJobResult(EditJobResult.Result.ERROR_JOB_WITH_SAME_NAME)
		}
		val forms = ArrayList(selectedForms?.value?.map { it.serverID } ?: emptyList())
		val startDateTime =
			if (localStartTime != null && localStartDay != null) localStartDay.toLocalDateTime(
				localStartTime
			) else null
		val endDateTime =
			if (localEndTime != null && localStartDay != null) localStartDay.toLocalDateTime(
				localEndTime
			) else null
		// copy keeps every field not listed here from the stored job, such as localId and
		// lastStatusChangeDate.
		val updatedJob = job.copy(
			assignedUserId = assignedUserId,
			objective = jobObjective,
			description = jobDescription,
			status = status.toInt(),
			startDay = localStartDay,
			startDateTime = startDateTime,
			endDateTime = endDateTime,
			formIds = forms,
			contactPhone = phoneNumber,
			contactEmail = contactEmail,
			contactName = contactName,
			poiId = poi?.serverId,
			localPoiId = poi?.localId,
			address = address,
			recurrence = Recurrence(
				recurrence?.frequency, recurrence?.interval, recurrence?.endDate,
				recurrence?.exceptions
			),
			jobTypeId = jobTypeId,
			customFields = customFields,
			assignedUserIds = assignedUserIds
		)
		val jobsId = update(updatedJob, null)
		Log.v("DbJobsRepository", "Updated job count=$jobsId")
		// Unlike createJob, the result also carries the poi and poiGroup that were passed in.
		return EditJobResult(EditJobResult.Result.SUCCESS_EDIT, updatedJob, poi, poiGroup)
	}

	suspend fun storeJob(
		job: Job,
		jobStatus: JobStatus,
		formResponseValues: List<FormResult>,
		location: Location?
	): UpdateJobStatusResult

	suspend fun getPendingFormsOfJob(jobId: Long): List<PendingFormOfJob>

	fun getPendingFormsOfJobAsFlow(jobId: Long): Flow<List<PendingFormOfJob>>

	/**
	 * jobLocalId defaults to -1L on create. Any job whose localId equals it is excluded from the
	 * check.
	 */
	private suspend fun findJobWithDateConflict(
		date: LocalDate,
		startTime: LocalTime,
		endTime: LocalTime,
		jobLocalId: Long = -1L
	): Job? {
		val startDateTime = date.toLocalDateTime(startTime)
		val endDateTime = date.toLocalDateTime(endTime)
		// Converting with UTC, which has no daylight-saving gaps, keeps local times that fall into
		// a zone transition from failing.
		val requestedInterval = Interval(startDateTime.toDateTime(DateTimeZone.UTC), endDateTime.toDateTime(DateTimeZone.UTC))
		val jobs = getAllOpenAndWithStartDateAndTime()
		// The fetched jobs may include ones without a start time, and those cannot form an
		// interval.
		val jobsWithStartTime = jobs.filter {
			it.startDateTime != null
		}
		jobsWithStartTime.forEach { otherJob ->
			Log.d("JobsRepository", "Job interval check: ${otherJob.objective}")
			otherJob.startDateTime!!
			// A job with a start time but no end time has no interval and is never reported as a
			// conflict.
			if (otherJob.endDateTime != null) {
				if (otherJob.localId != jobLocalId) {
					try {
						// Joda's Interval rejects an end that comes before its start. The catch
						// below skips such a job instead of aborting the whole check.
						val otherjobinterval = Interval(
							otherJob.startDateTime.toDateTime(DateTimeZone.UTC),
							otherJob.endDateTime.toDateTime(DateTimeZone.UTC)
						)
						// Joda intervals are half-open, so a job ending at 10:00 does not overlap
						// one starting at 10:00.
						if (requestedInterval.overlaps(otherjobinterval)) {
							// The first overlapping job in list order is returned, and the rest
							// are not checked.
							return otherJob
						}
					} catch (e: Exception) {
						// catch exception when end time is smaller than start time
					}
				}
			}
		}
		return null
	}

	private suspend fun areValuesUnique(
		objective: String,
		date: LocalDate?,
		time: LocalTime?,
		jobLocalId: Long = 0L
	): Boolean {
		// The day is formatted as a yyyy-MM-dd string for the count queries.
		val dateString = date?.toString("yyyy-MM-dd")
		// The start moment is turned into an epoch value only when both the day and the time are
		// present.
		val dateTimeEpoch = if (time != null && date != null) {
			date.toLocalDateTime(time)?.toEpoch()
		} else null
		// The most specific query is chosen. Day plus time uses countSame, a day alone uses
		// countSameWithoutTime, and with no day countSameWithoutDate matches on the objective
		// only.
		val jobs = if (dateString != null && dateTimeEpoch != null) {
			countSame(
				objective,
				workflowRole = 0,
				startDay = dateString,
				startTime = dateTimeEpoch,
				jobLocalId = jobLocalId
			)
		} else if (dateString != null) {
			countSameWithoutTime(
				objective,
				workflowRole = 0, startDay = dateString, jobLocalId = jobLocalId
			)
		} else {
			countSameWithoutDate(objective, workflowRole = 0, jobLocalId = jobLocalId)
		}
		// Any matching job, even one, makes the values not unique.
		return jobs == 0
	}
}
