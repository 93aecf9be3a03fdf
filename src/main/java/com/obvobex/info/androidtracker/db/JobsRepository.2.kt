package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.CalendarEventComposedId
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.PendingForm
import com.obvobex.info.repository.model.ApiJobType

import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.models.LatestLocation
import info.obvobex.lib.jobs.models.PendingFormOfJob

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Only the id and name are carried over to the type entity.
 */
private fun ApiJobType.toJobTypeEntity()= JobTypeEntity(this.id, this.name)

/**
 * The owning job id comes from the caller; every other field is copied unchanged.
 */
private fun PendingForm.toPendingFormOfJob(jobId: Long) = PendingFormOfJob(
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
 * When no tracker event is given, -1 is stored. pendingUpload mirrors pendingUpdate as 1 or 0.
 */
fun Job.toJobEntity(
    pendingUpdate: Boolean,
    calendarEventComposedId: CalendarEventComposedId?,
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
        contactPhone = contactPhone,
        formIds = ArrayList(formIds), // Get a copy
        closedDateTime = closedDateTime,
        lastStatusChangeDate = lastStatusChangeDate,
        latestLocation = latestLocation?.toAppLatestLocation(),
        trackerEventId = trackerEventId,
        pendingUpdate = pendingUpdate,
        recurrence = recurrence,
        calendarEventComposedId = calendarEventComposedId,
        pendingUpload = if (pendingUpdate) 1 else 0,
        jobTypeId = jobTypeId,
        customFields = customFields
    )
}

fun LatestLocation.toAppLatestLocation() = com.obvobex.info.androidtracker.models.LatestLocation(
    latitude, longitude, timestamp
)

/**
 * Lazy wrapper: nothing is read or converted until collect is called, and each collection
 * re-collects the source flow.
 */
fun Flow<List<JobEntity>>.toJobsListFlow()=
    object: Flow<List<Job>>{
        override suspend fun collect(collector: FlowCollector<List<Job>>) {
            // Every entity list the source emits is turned into a job list before it reaches the
            // collector.
            this@toJobsListFlow.collect(JobsListCollector(collector))
        }

    }
