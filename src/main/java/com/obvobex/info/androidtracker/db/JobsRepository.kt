/*
 * Keeps the device's copy of jobs in a local database and brings it into step with a remote jobs
 * API, implementing the jobs library's repository interface on top of the DAOs. Local writes turn
 * a Job into a JobEntity marked as pending. They add a history event through
 * app.trackerDB.historyEventRepository and then call LocationSenderDriver.startService. Server
 * fetches take the other direction: they overwrite rows without the pending mark and drop rows the
 * DAO reports as deletable, together with their retry entries and matching calendar events.
 * Search, sorting choices, job order and the custom field schema are kept in a StateFlow and in
 * preferences.
 */
package com.obvobex.info.androidtracker.db

import android.location.Location

import androidx.lifecycle.LiveData

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.LatestLocation
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.models.toJob
import com.obvobex.info.androidtracker.services.SyncJobsToCalendarWorker
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver
import com.obvobex.info.androidtracker.utils.CalendarUtils
import com.obvobex.info.repository.ApiJobsRepository

import info.obvobex.apirepository.model.JobCustomFieldSchema
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.lib.jobs.FormResult
import info.obvobex.lib.jobs.JobStatus
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.models.PendingFormOfJob
import info.obvobex.lib.jobs.models.Recurrence
import info.obvobex.lib.jobs.models.SortingOption
import info.obvobex.lib.jobs.models.toJob
import info.obvobex.lib.jobs.repository.UpdateJobStatusResult
import info.obvobex.lib.pois.interfaces.LibraryPoi
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup

import java.util.Date

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import com.obvobex.info.androidtracker.models.CalendarEventComposedId
import com.obvobex.info.androidtracker.models.PendingForm
import com.obvobex.info.repository.model.ApiJobType
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Several methods go through two steps that must stay in order: write the JobEntity, then update
 * or add the tracker event whose id is stored on that row.
 */
class JobsRepository(
    internal val jobsDao: JobsDao,
    private val jobStatusesDao: JobStatusesDao,
    internal val jobTypesDao: JobTypesDao,
    internal val app: TrackerApp,
    private val apiJobsRepository: ApiJobsRepository,
    private val retryEntityDao: RetryEntityDao,
    private val downloadPrefsRepository: DownloadPrefsRepository,
    private val pendingFormDao: PendingFormDao
) : info.obvobex.lib.jobs.repository.JobsRepository {
    /**
     * Holds the latest search text; it starts empty, so the search flow first emits the result for
     * an empty query once the debounce window has passed.
     */
    private val query = MutableStateFlow("")

    /**
     * Passes every argument unchanged to the inherited implementation of the library interface.
     */
    override suspend fun createJob(
        assignedUserId: Long?,
        assignedUserIds: List<Long>,
        objective: String,
        description: String?,
        poiName: String?,
        poiAddress: String?,
        poiCity: String?,
        poiGroup: String?,
        from: LocalDate,
        fromTime: LocalTime?,
        toTime: LocalTime?,
        poi: LibraryPoi?,
        forms: LiveData<ArrayList<FormSummaryDAO>>?,
        recurrence: Recurrence?,
        originalJobUserId: Long,
        originalJobId: Long?,
        extraParams: Map<String, Any>?
    ) =
        super.createJob(
            assignedUserId,
            assignedUserIds,
            objective,
            description,
            poiName,
            poiAddress,
            poiCity,
            poiGroup,
            from,
            fromTime,
            toTime,
            poi,
            forms,
            recurrence,
            originalJobUserId,
            originalJobId,
            extraParams
        )

    /**
     * Passes every argument unchanged to the inherited implementation of the library interface,
     * including the existing job and its group.
     */
    override suspend fun editJob(
        assignedUserId: Long?,
        assignedUserIds: List<Long>,
        job: Job,
        objective: String,
        description: String?,
        poiName: String?,
        poiAddress: String?,
        poiCity: String?,
        poiGroup: String?,
        from: LocalDate,
        fromTime: LocalTime?,
        toTime: LocalTime?,
        poi: LibraryPoi?,
        group: LibraryPoiGroup?,
        forms: LiveData<ArrayList<FormSummaryDAO>>?,
        recurrence: Recurrence?,
        originalJobUserId: Long,
        originalJobId: Long?,
        extraParams: Map<String, Any>?
    ) = super.editJob(
        assignedUserId,
        assignedUserIds,
        job,
        objective,
        description,
        poiName,
        poiAddress,
        poiCity,
        poiGroup,
        from,
        fromTime,
        toTime,
        poi,
        group,
        forms,
        recurrence,
        originalJobUserId,
        originalJobId,
        extraParams
    )

    /**
     * Acts as a cache in preferences for the schema. The getter parses the stored JSON with the
     * API repository's Gson and falls back to an empty instance when nothing is stored. The setter
     * writes the JSON back.
     */
    var jobCustomFieldSchema: JobCustomFieldSchema
        get() {
            val jobCustomFieldSchemaStr = downloadPrefsRepository.getJobCustomFieldSchemaStr()
                ?: return JobCustomFieldSchema.emptyInstance()
            return apiJobsRepository.gson.fromJson(
                jobCustomFieldSchemaStr,
                JobCustomFieldSchema::class.java
            )
        }
        set(value) {
            downloadPrefsRepository.setJobCustomFieldSchema(apiJobsRepository.gson.toJson(value))
        }

    /**
     * debounce(500) sends only the last text after 500 ms of quiet, so typing "a", "ab", "abc"
     * quickly runs one DAO search for "abc"; because a StateFlow skips equal values, setting the
     * same text twice does not search again.
     */
    override fun getJobsFromSearchQuery() =
        query.debounce(500).map { searchQuery ->
            jobsDao.searchJobs(searchQuery).map { it.toJob() }
        }

    /**
     * Only updates the StateFlow; the search itself runs for whoever collects
     * getJobsFromSearchQuery.
     */
    override fun searchJobs(query: String) {
        this.query.value = query
    }

    suspend fun getAllOpenWithStartDateList(): List<Job> =
        jobsDao.getAllOpenAndWithStartDate().map { it.toJob() }

    override suspend fun getAllOpenAndWithStartDateAndTime(): List<Job> =
        jobsDao.getAllOpenAndWithStartDateAndTime().map { it.toJob() }

    /**
     * Gives null when no row has this local id.
     */
    override fun getJobByLocalId(localJobId: Long): Job? =
        jobsDao.getJobByLocalId(localJobId)?.let { it.toJob() }

    override fun getJobByServerId(serverJobId: Long): Job? =
        jobsDao.getJobById(serverJobId)?.let { it.toJob() }

    /**
     * Tries the server first, on the IO dispatcher. A successful response with data replaces the
     * cached schema and is returned. Any failure returns the last cached schema instead, or the
     * empty instance if none was ever stored.
     */
    override suspend fun getJobCustomFieldSchema(): JobCustomFieldSchema {
        return withContext(Dispatchers.IO) {
            val response = apiJobsRepository.fetchPoisJsonSchema()
            val result = response.data

            if (response.success && result != null) {
                jobCustomFieldSchema = result
                result
            } else {
                jobCustomFieldSchema
            }
        }
    }

    /**
     * The existing row, if any, supplies the calendar event id so a re-insert keeps its calendar
     * link. trackerEventId always ends as the id of the JOB_CREATED event added just below.
     */
    override suspend fun insert(job: Job): Long {
        val result = withContext(Dispatchers.IO) {
            val existingJob = jobsDao.getJobByLocalId(job.localId)
            val entity = job.toJobEntity(
                pendingUpdate = true,
                calendarEventComposedId = existingJob?.calendarEventComposedId,
                trackerEventId = existingJob?.trackerEventId ?: -1
            )
            entity.trackerEventId =
                app.trackerDB.historyEventRepository.addEvent(
                    TrackerEvent(
                        TrackerEvent.Type.JOB_CREATED,
                        System.currentTimeMillis(),
                        job.objective
                    )
                )
            // updatesPending is set to 1 even though toJobEntity with pendingUpdate = true already
            // gives 1, so the stored row always starts with one pending update.
            entity.updatesPending = 1
            jobsDao.insertSingle(entity)
        }

        // The service is started only when the insert returned a positive row id.
        if (result > 0) LocationSenderDriver.startService(app)

        return result
    }

    override suspend fun lastChangedDate(): Long {
        return withContext(Dispatchers.IO) { downloadPrefsRepository.jobsChangedDate }
    }

    override fun getJobsWithoutRetryErrors(start: String, end: String) =
        jobsDao.getInsidePeriodWithoutRetryErrors(start, end).toJobsListFlow()

    override suspend fun getPendingFormsOfJob(jobId: Long): List<PendingFormOfJob> =
        pendingFormDao.getAllFromJob(jobId).map { it.toPendingFormOfJob(jobId) }

    /**
     * flowOn(Dispatchers.IO) applies only to the DAO flow above it; the mapping to
     * PendingFormOfJob runs in the collector's context.
     */
    override fun getPendingFormsOfJobAsFlow(jobId: Long) =
        pendingFormDao.getAllFromJobAsFlow(jobId)
            .flowOn(Dispatchers.IO).map { forms -> forms.map { it.toPendingFormOfJob(jobId) } }

    override fun getJobsWithoutDateAndWithoutRetryErrors() =
        jobsDao.getWithoutDateAndWithoutRetryErrors().toJobsListFlow()

    override fun countJobsWithoutDateAndWithoutRetryErrors(): LiveData<Int> =
        jobsDao.countWithoutDateAndWithoutRetryErrors()

    /**
     * Runs fetchJobsSync on the IO dispatcher; a changedDate of 0 asks for all assigned jobs and
     * leads to unassigned jobs being removed.
     */
    suspend fun fetchJobs(
        changedDate: Long = 0
    ) = withContext(Dispatchers.IO) {
        fetchJobsSync(changedDate)
    }

    /**
     * Returns false only when the API call gives null. An empty list still counts as success, and
     * it still moves the stored changed date forward.
     */
    suspend fun fetchJobsSync(
        changedDate: Long = 0
    ): Boolean {
        // The time is read before the request, so the stored changed date is never later than the
        // moment the server was asked.
        val now = System.currentTimeMillis()
        val result = withContext(Dispatchers.IO) {
            apiJobsRepository.fetchJobsAssignedToMe(changedDate)?.map { it.toJob() }
        } ?: return false

        //Store last fetch date
        downloadPrefsRepository.jobsChangedDate = now

        // Only a full fetch (changedDate 0) passes unassignJobs = true. The calendar sync worker
        // is queued only when at least one job came back.
        if (result.isNotEmpty()) {
            updateJobs(result, changedDate == 0L)
            SyncJobsToCalendarWorker.enqueueCreate(app)
        }
        return true
    }

    override suspend fun storeJobsOrder(jobsIndex: Map<Long, Int>) {
        withContext(Dispatchers.IO) {
            // Gson writes the Long keys as JSON strings, e.g. mapOf(12L to 3) is stored as
            // {"12":3}.
            app.preferences.edit().putString("JOBS_ORDER", Gson().toJson(jobsIndex)).apply()
        }
    }

    override suspend fun getJobsOrder(): Map<Long, Int> = withContext(Dispatchers.IO) {
        // The default "{}" makes a missing preference parse to an empty map; the !! relies on
        // getString returning that default rather than null.
        val savedOrderString = app.preferences.getString("JOBS_ORDER", "{}")!!
        Log.v("Read order string: $savedOrderString")
        if (savedOrderString.isNotEmpty()) {
            // Without the TypeToken, Gson would read the string keys back as String, not Long.
            Gson().fromJson(
                savedOrderString,
                //GSON is not capable of storing Maps with non string keys, so we explicitly tell Gson
                //what type of object we are expecting.
                object : TypeToken<Map<Long, Int>>() {}.type
            )
        } else {
            // An empty stored string gives this fixed one-entry map instead of an empty one.
            hashMapOf(1L to 4)
        }
    }

    /**
     * Rebuilds the entity from the Job. For an existing row, the stored localId, id, clientId,
     * assignedUserId, createdBy, calendar event id and tracker event id win over the values in the
     * Job, so an edit cannot change them. Without a stored row, trackerEventId starts at 0.
     */
    override suspend fun update(
        job: Job,
        jobStatus: JobStatus?,
        pendingUpdate: Boolean
    ): Int {
        val rowsUpdated = withContext(Dispatchers.IO) {
            val existingJob = jobsDao.getJobByLocalId(job.localId)
            val entity = existingJob?.let {
                job.toJobEntity(
                    pendingUpdate,
                    calendarEventComposedId = it.calendarEventComposedId,
                    trackerEventId = it.trackerEventId
                )
                    .copy(
                        localId = it.localId,
                        id = it.id,
                        clientId = it.clientId,
                        assignedUserId = it.assignedUserId,
                        createdBy = it.createdBy
                    )
            } ?: job.toJobEntity(
                pendingUpdate,
                trackerEventId = 0
            )

            // The previous tracker event of the row is set to OK before a new event replaces its
            // id on the entity.
            app.trackerDB.historyEventRepository.updateTrackerEventStatus(
                entity.trackerEventId,
                RetryState.Status.OK
            )
            // The order of the branches matters. A localId of -1 counts as creation even when the
            // status is a completion one; when no status is given, every other job counts as
            // edited.
            val event = TrackerEvent(
                when {
                    job.localId == -1L -> TrackerEvent.Type.JOB_CREATED
                    jobStatus?.isCompletionWorkFlow() == true -> TrackerEvent.Type.JOB_COMPLETED
                    jobStatus?.isCancellationWorkFlow() == true -> TrackerEvent.Type.JOB_CANCELLED
                    else -> TrackerEvent.Type.JOB_EDITED
                },
                Date().time,
                job.objective
            )
            val eventId = app.trackerDB.historyEventRepository.addEvent(event)
            // The status is changed only when a jobStatus is passed; otherwise the status from the
            // Job is kept.
            jobStatus?.let { entity.status = it.id.toInt() }
            entity.trackerEventId = eventId
            jobsDao.updateAndIncreaseUpdatesPending(entity)
        }

        // The retry entry is removed and the service started only when at least one row changed.
        if (rowsUpdated > 0) {
            withContext(Dispatchers.IO) { removeJobRetryEntity(job.localId) }
            LocationSenderDriver.startService(app)
        }

        return rowsUpdated
    }

    /**
     * Reloads the row by local id and writes the new status through update(JobEntity), since job
     * here is a JobEntity. Only after a successful write does it move the history event. A missing
     * row gives JobNotFound; zero updated rows give Failed; each case is logged with its
     * parameters.
     */
    suspend fun updateJobStatusAndEvent(
        jobLocalId: Long,
        jobStatus: JobStatus,
        lastStatusChangeDate: LocalDateTime,
        location: LatestLocation?
    ): UpdateJobStatusResult {
        // The lookup runs on the IO dispatcher because it is a blocking DAO call.
        val job = withContext(Dispatchers.IO) {
            jobsDao.getJobByLocalId(jobLocalId)
        }

        return if (job == null) {
            val params = "Params=(localId=$jobLocalId, status=$jobStatus)"
            Log.wtf(params, JobNotFoundException(params), true)
            UpdateJobStatusResult.JobNotFound
        } else {
            // A null location keeps the last one stored. closedDateTime is set to
            // lastStatusChangeDate only for end-workflow statuses, so a job that is not ending
            // keeps its earlier close time.
            val rowsUpdated = withContext(Dispatchers.IO) {
                update(
                    job.copy(
                        status = jobStatus.id.toInt(),
                        lastStatusChangeDate = lastStatusChangeDate,
                        latestLocation = location ?: job.latestLocation,
                        // storeJob closes the job at the same moment
                        closedDateTime = if (jobStatus.isEndWorkFlow()) lastStatusChangeDate else job.closedDateTime
                    )
                )
            }
            if (rowsUpdated > 0) {
                withContext(Dispatchers.IO) {
                    // The old event is set to OK first; createNewHistoryEvent then stores the new
                    // event id on the row.
                    cancelPreviousHistoryEvent(job.trackerEventId)
                    createNewHistoryEvent(jobLocalId, job.objective, jobStatus)
                }
                LocationSenderDriver.startService(app)
                UpdateJobStatusResult.Success
            } else {
                val params =
                    "Params=(localId=$jobLocalId, status=$jobStatus, location=$), Job=(localId=${job.localId}, " +
                        "serverId=${job.id}, objective=${job.objective}, status=${job.status}, " +
                        "startDay=${job.startDay}, startDateTime=${job.startDateTime}, " +
                        "endDateTime=${job.endDateTime}, closedDateTime=${job.closedDateTime}, " +
                        "poiId=${job.poiId}, localPoiId=${job.localPoiId}, " +
                        "lastStatusChangedDate=${job.lastStatusChangeDate}, pendingUpdate=${job.pendingUpdate}, " +
                        "updatesPending=${job.updatesPending})"
                Log.wtf(params, JobUpdateFailedException(params), true)
                UpdateJobStatusResult.Failed
            }
        }
    }

    /**
     * Sets the retry status of the given tracker event to OK; nothing is deleted.
     */
    internal fun cancelPreviousHistoryEvent(trackerEventId: Long) {
        app.trackerDB.historyEventRepository.updateTrackerEventStatus(
            trackerEventId,
            RetryState.Status.OK
        )
    }

    /**
     * Uses the same order of choices as update, but the fallback type is JOB_STATUS_CHANGED
     * instead of JOB_EDITED. The new event id is written straight to the row by local id.
     */
    internal fun createNewHistoryEvent(jobLocalId: Long, jobObjective: String, jobStatus: JobStatus) {
        val event = TrackerEvent(
            when {
                jobLocalId == -1L -> TrackerEvent.Type.JOB_CREATED
                jobStatus.isCompletionWorkFlow() -> TrackerEvent.Type.JOB_COMPLETED
                jobStatus.isCancellationWorkFlow() -> TrackerEvent.Type.JOB_CANCELLED
                else -> TrackerEvent.Type.JOB_STATUS_CHANGED
            },
            Date().time,
            jobObjective
        )
        val eventId = app.trackerDB.historyEventRepository.addEvent(event)
        jobsDao.updateHistoryEventId(jobLocalId, eventId)
    }

    /**
     * Blocking counterpart to the suspend update: it changes neither status nor events. It removes
     * the retry entry before writing, whatever the result. A trackerEventId of -1 only causes a
     * warning.
     */
    fun update(job: JobEntity): Int {
        if (job.trackerEventId == -1L)
            Log.w("Missing tracker event $job")
        removeJobRetryEntity(job.localId)

        return jobsDao.updateAndIncreaseUpdatesPending(job)
    }

    /**
     * A null server id does nothing.
     */
    fun deleteByServerId(jobServerId: Long?) {
        jobServerId?.let { jobsDao.deleteByServerId(it) }
    }

    /**
     * Does a full fetch with removal of unassigned jobs, but unlike fetchJobsSync it neither
     * stores a changed date nor queues the calendar worker. A null response changes nothing.
     */
    override suspend fun fetchFromNetworkAndUpdate() {
        apiJobsRepository.fetchJobsAssignedToMe(0)
            ?.map { it.toJob() }
            ?.let { updateJobs(it, true) }
    }

    /**
     * All steps run on the IO dispatcher in this order. First, rows whose ids match recurrence
     * exceptions are deleted. Then each server job is written without the pending mark. Last, if
     * asked, the jobs the DAO reports as deletable are removed.
     */
    override suspend fun updateJobs(jobs: List<Job>, unassignJobs: Boolean) {
        withContext(Dispatchers.IO) {
            val ids = getRecurrenceExceptionIds(jobs)
            jobsDao.deleteByIds(ids)

            val deletableJobs = jobsDao.insertOrUpdate(jobs.map {
                val serverId = it.id
                // The existing row is found by server id when there is one, else by a positive
                // local id. It supplies the calendar event id and tracker event id, so a server
                // overwrite keeps both; with no match the tracker event id is -1.
                val jobById: JobEntity? =
                    if (serverId != null) jobsDao.getJobById(serverId)
                    else if (it.localId > 0) jobsDao.getJobByLocalId(it.localId)
                    else null

                it.toJobEntity(
                    pendingUpdate = false,
                    calendarEventComposedId = jobById?.calendarEventComposedId,
                    trackerEventId = jobById?.trackerEventId ?: -1
                )
            })

            // The list returned by insertOrUpdate is acted on only when unassignJobs is true; an
            // incremental fetch leaves those rows alone.
            if (unassignJobs) {
                deletableJobs.forEach {
                    jobsDao.deleteRetryEntity(RetryEntity.Type.JOB, it.localId)
                    jobsDao.delete(it)

                    // A removed row that still had local changes marks its tracker event as ERROR
                    // with a message, so the change that was never sent shows as failed.
                    if (it.pendingUpdate || it.updatesPending > 0) {
                        val errorMessage =
                            app.getString(R.string.job_was_deleted_or_unassigned)
                        app.trackerDB.historyEventRepository
                            .updateTrackerEventStatus(
                                id = it.trackerEventId,
                                status = RetryState.Status.ERROR,
                                errorMessage = errorMessage
                            )
                    }
                    val account = app.calendarAccountName
                    val calendarId = app.calendarId
                    // A calendar service is built for each removed job. Its event is deleted only
                    // when its composed id belongs to the account and calendar set now; events in
                    // another calendar are kept.
                    if (app.syncWithCalendarEnabled() && account != null && calendarId != null) {
                        val calendarService =
                            CalendarUtils.createGoogleCalendarService(app, account)

                        it.calendarEventComposedId?.takeIf { composedId ->
                            composedId.equalsCalendarId(account, calendarId)
                        }?.let { composedId ->
                            CalendarUtils.deleteEventFromJob(
                                service = calendarService,
                                calendarId = calendarId,
                                eventId = composedId.eventId
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Each job that has an original job id and recurrence exceptions adds one value per exception,
     * made with + from that id and the exception. flatten and distinct give a single list with no
     * repeats, which updateJobs deletes by id.
     */
    private fun getRecurrenceExceptionIds(jobs: List<Job>) =
        jobs.mapNotNull { job ->
            job.findOriginalJobId()?.let { recurrenceId ->
                job.recurrence?.exceptions?.let { exceptions ->
                    exceptions.map { recurrenceId + it }
                }
            }
        }.flatten().distinct()

    fun getJobByEventId(eventId: Long): JobEntity? =
        jobsDao.getJobByEventId(eventId)

    /**
     * Deletes the retry entry of type JOB keyed by the local id.
     */
    fun removeJobRetryEntity(localId: Long) {
        retryEntityDao.delete(RetryEntity.Type.JOB, localId)
    }

    override suspend fun countNotCancelledInsidePeriodWithoutErrors(
        start: String,
        end: String
    ): Int =
        withContext(Dispatchers.IO) {
            // The cancelled status ids are read first and passed to the count, so the count leaves
            // out cancelled jobs.
            val canceledIds = jobStatusesDao.cancelledIds()
            jobsDao.countInsidePeriodWithoutRetryErrors(
                start,
                end,
                canceledIds
            )
        }

    override suspend fun countCompletedInsidePeriodWithoutErrors(
        start: String,
        end: String,
        completedJobStatusesIds: List<Int>
    ): Int =
        withContext(Dispatchers.IO) {
            jobsDao.countCompletedInsidePeriodWithoutRetryErrors(
                start,
                end,
                completedJobStatusesIds
            )
        }

    override suspend fun countSame(
        objective: String,
        workflowRole: Int,
        startDay: String,
        startTime: Long,
        jobLocalId: Long
    ): Int =
        jobsDao.countSame(objective, workflowRole, startDay, startTime, jobLocalId)

    override suspend fun countSameWithoutDate(
        objective: String,
        workflowRole: Int,
        jobLocalId: Long
    ): Int =
        jobsDao.countSameWithoutDate(objective, workflowRole, jobLocalId)

    override suspend fun countSameWithoutTime(
        objective: String,
        workflowRole: Int,
        startDay: String,
        jobLocalId: Long
    ): Int =
        jobsDao.countSameWithoutTime(objective, workflowRole, startDay, jobLocalId)

    /**
     * A failed response or missing data returns silently and leaves the stored job types as they
     * are; storing is left to FetchAndStoreJobTypesAction on the IO dispatcher.
     */
    suspend fun fetchAndStoreJobTypes() {
        val response = withContext(Dispatchers.IO) { apiJobsRepository.fetchJobTypes() }
        val result = response.data

        if (!response.success || result == null) return

        withContext(Dispatchers.IO) { FetchAndStoreJobTypesAction(this@JobsRepository, result).store() }
    }

    /**
     * Key 1 reads the today preference and key 2 the tomorrow preference; any other key, or a
     * missing value, gives HOUR. valueOf throws IllegalArgumentException if the stored text is not
     * an exact constant name.
     */
    override fun lastSortingOptionForKey(key: Int) =
        SortingOption.valueOf(
            when (key) {
                1 -> {
                    app.preferences.getString(PREF_JOBS_TODAY_SORTING, SortingOption.HOUR.name)
                }
                2 -> {
                    app.preferences.getString(PREF_JOBS_TOMORROW_SORTING, SortingOption.HOUR.name)
                }
                else -> SortingOption.HOUR.name
            } ?: SortingOption.HOUR.name
        )

    /**
     * Keys other than 1 and 2 are ignored, matching the read side, which gives HOUR for them.
     */
    override fun setLastSortingOptionForKey(key: Int, sortingOption: SortingOption) {
        when (key) {
            1 ->
                app.preferences.edit().putString(
                    PREF_JOBS_TODAY_SORTING,
                    sortingOption.toString()
                ).apply()
            2 ->
                app.preferences.edit().putString(
                    PREF_JOBS_TOMORROW_SORTING,
                    sortingOption.toString()
                ).apply()
        }
    }

    /**
     * One timestamp feeds closedDateTime and statusChangeDate, so a closed job shows the same
     * moment for both. The caller's Job is changed in place, but updateJobStatusAndEvent reloads
     * the row by localId and applies the status, date and location itself.
     */
    override suspend fun storeJob(
        job: Job,
        jobStatus: JobStatus,
        formResponseValues: List<FormResult>,
        location: Location?
    ): UpdateJobStatusResult {
        val timestamp = System.currentTimeMillis()
        if (jobStatus.isEndWorkFlow()) job.closedDateTime = LocalDateTime(timestamp)
        val statusChangeDate = LocalDateTime(timestamp)
        // Location.time is in milliseconds and LatestLocation takes seconds, e.g. 12_345_678
        // becomes 12_345.
        val latestLocation = location?.let {
            LatestLocation(
                latitude = it.latitude,
                longitude = it.longitude,
                timestamp = it.time / 1000
            )
        }
        job.status = jobStatus.id.toInt()
        val result = updateJobStatusAndEvent(
            jobLocalId = job.localId,
            jobStatus = jobStatus,
            lastStatusChangeDate = statusChangeDate,
            location = latestLocation
        )
        // Form results are handled only when the status write succeeded and the status is a
        // completion one. Each form gets its own FORM_FILLED event at the form's own timestamp;
        // the response is then linked to the job ids and that event, and its pictures are
        // recorded.
        if (result is UpdateJobStatusResult.Success && jobStatus.isCompletionWorkFlow()) {
            val formPictureInfoRepository = FormPictureInfoRepository(
                formsDB = app.formsDB,
                historyEventRepository = app.trackerDB.historyEventRepository,
                formPictureInfoDao = AppDB.getInstance(app).formPictureInfoDao()
            )
            formResponseValues.forEach { formResp ->
                val formEvent = TrackerEvent(
                    TrackerEvent.Type.FORM_FILLED,
                    formResp.timestamp,
                    formResp.formName
                )
                val formEventId = app.trackerDB.historyEventRepository.addEvent(formEvent)
                app.formsDB.updateJobAndEventOfFormResponse(
                    formResponseId = formResp.responseId,
                    jobId = job.id,
                    localJobId = job.localId,
                    trackerEventId = formEventId
                )

                formPictureInfoRepository.insertPicturesInfoAndEvents(
                    formDbId = formResp.responseId,
                    formTitle = formResp.formName
                )
            }
        }

        return result
    }

    companion object {
        private const val PREF_JOBS_TODAY_SORTING = "jobs_today_sorting_option"
        private const val PREF_JOBS_TOMORROW_SORTING = "jobs_tomorrow_sorting_option"
    }
}

internal fun ApiJobType.toJobTypeEntity()= JobTypeEntity(this.id, this.name)

/**
 * The job field comes from the jobId argument, not from the PendingForm.
 */
internal fun PendingForm.toPendingFormOfJob(jobId: Long) = PendingFormOfJob(
    id = id,
    responseId = responseId,
    formId = formId,
    formTitle = formTitle,
    currentPage = currentPage,
    responses = responses,
    job = jobId,
    timestamp = timestamp,
    completed = completed
)

/**
 * updatesPending follows pendingUpdate (true gives 1, false gives 0). The defaults mean no
 * calendar event and a trackerEventId of -1.
 */
fun Job.toJobEntity(
    pendingUpdate: Boolean,
    calendarEventComposedId: CalendarEventComposedId? = null,
    trackerEventId:Long=-1L
): JobEntity {
    return JobEntity(
        localId = localId,
        id = id,
        clientId = clientId,
        creationDateTime = creationDateTime,
        objective = objective,
        description = description,
        createdBy = createdBy,
        status = status.toInt(),
        assignedUserId = assignedUserId,
        startDay = startDay,
        startDateTime = startDateTime,
        endDateTime = endDateTime,
        poiId = poiId,
        localPoiId = localPoiId,
        address = address,
        contactName = contactName,
        contactEmail = contactEmail,
        phoneNumber = contactPhone,
        formIds = ArrayList(formIds), // Get a copy
        closedDateTime = closedDateTime,
        lastStatusChangeDate = lastStatusChangeDate,
        latestLocation = latestLocation?.toAppLatestLocation(),
        trackerEventId = trackerEventId,
        pendingUpdate = pendingUpdate,
        recurrence = recurrence,
        calendarEventComposedId = calendarEventComposedId,
        updatesPending = if (pendingUpdate) 1 else 0,
        jobTypeId = jobTypeId,
        customFields = customFields
    )
}

/**
 * Copies latitude, longitude and timestamp unchanged into the app's LatestLocation; no unit
 * conversion is made here.
 */
fun info.obvobex.lib.jobs.models.LatestLocation.toAppLatestLocation() = com.obvobex.info.androidtracker.models.LatestLocation(
    latitude, longitude, timestamp
)

/**
 * Gives a cold Flow: each collect starts a new collection of the entity flow and sends every
 * emission through a JobsListCollector that wraps the downstream collector.
 */
fun Flow<List<JobEntity>>.toJobsListFlow()=
    object: Flow<List<Job>>{
        override suspend fun collect(collector: FlowCollector<List<Job>>) {
            this@toJobsListFlow.collect(JobsListCollector(collector))
        }

    }
