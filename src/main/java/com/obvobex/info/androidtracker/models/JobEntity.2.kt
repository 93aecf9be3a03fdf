package com.obvobex.info.androidtracker.models

import android.location.Location
import info.obvobex.lib.jobs.JobStatus
import info.obvobex.lib.jobs.models.Recurrence
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

data class JobEntity(
    var localId: Long =0,
    var id: Long? = null,
    val clientId: Long = -1,
    val creationDateTime: LocalDateTime? = null,
    val objective: String = "",
    val description: String? = null,
    val createdBy: Long = -1,
    var status: Int = 0,
    val assignedUserId: Long? = null,
    var startDay: LocalDate? = null,
    val startDateTime: LocalDateTime? = null,
    val endDateTime: LocalDateTime? = null,
    val poiId: Long? = null,
    val localPoiId: Long? = null,
    val address: String? = null,
    val contactName: String? = null,
    val contactEmail: String? = null,
    val phoneNumber: String? = null,
    var formIds: ArrayList<Long> = ArrayList(),
    var closedDateTime: LocalDateTime? = null,
    var lastStatusChangeDate: LocalDateTime? = null,
    var latestLocation: LatestLocation? = null,
    @Deprecated("Use updatesPending instead")
    var pendingUpdate: Boolean = false,
    var trackerEventId: Long = -1,
    var calendarEventComposedId: CalendarEventComposedId? = null,
    val recurrence: Recurrence? = null,
    var updatesPending: Int = 0,
    val jobTypeId: Long?,
    val customFields: Map<String, Any>? = null
) {


    companion object {
        const val JOB_TABLE_NAME = "Job"
        const val STATUS_OPEN = 0
        const val STATUS_COMPLETED = 1
        const val STATUS_CANCELED = 2
        private const val MINIMUM_RECURRENCE_ID: Double = 1000000000.0
        const val START_DAY_FORMAT = "yyyy-MM-dd"
        const val START_TIME_FORMAT = "HH:mm:ss"
        const val ISO_DATE_FORMAT = "yyyy-MM-dd HH:mm:ssZ"
        const val RECURRENCE_FREQUENCY_HOURLY = 1
        const val RECURRENCE_FREQUENCY_DAILY = 2
        const val RECURRENCE_FREQUENCY_WEEKLY = 3
        const val RECURRENCE_FREQUENCY_MONTHLY = 4
        const val RECURRENCE_FREQUENCY_WEEKDAY = 5
    }

    override fun toString(): String {
        return "Job(id=$id, objective='$objective', startDay=$startDay, startDateTime=$startDateTime)"
    }

    /**
     * status is an Int but the map is keyed by Long, so it is widened before lookup. An unknown
     * status id gives false.
     */
    fun isActive(statuses: Map<Long, JobStatus>): Boolean {
        return statuses[status.toLong()]?.isPendingWorkFlow == true
    }

    /**
     * The lookup map is rebuilt on every call; a status missing from the list gives false.
     */
    fun isCompleted(statuses: List<JobStatus>): Boolean {
        val statusById = statuses.associateBy { it.id }
        return statusById[status.toLong()]?.isCompletionWorkFlow == true
    }

    /**
     * Unlike data-class equals, fields after calendarEventComposedId in the constructor, such as
     * updatesPending, latestLocation and customFields, do not affect the result.
     */
    fun isExactlyTheSame(jobEntity: JobEntity): Boolean {
        return localId == jobEntity.localId &&
                id == jobEntity.id &&
                clientId == jobEntity.clientId &&
                creationDateTime.isSameAs(jobEntity.creationDateTime) &&
                objective == jobEntity.objective &&
                description == jobEntity.description &&
                createdBy == jobEntity.createdBy &&
                status == jobEntity.status &&
                assignedUserId == jobEntity.assignedUserId &&
                startDay == jobEntity.startDay &&
                startDateTime.isSameAs(jobEntity.startDateTime) &&
                endDateTime.isSameAs(jobEntity.endDateTime) &&
                poiId == jobEntity.poiId &&
                localPoiId == jobEntity.localPoiId &&
                address == jobEntity.address &&
                contactName == jobEntity.contactName &&
                contactEmail == jobEntity.contactEmail &&
                phoneNumber == jobEntity.phoneNumber &&
                formIds == jobEntity.formIds &&
                closedDateTime.isSameAs(jobEntity.closedDateTime) &&
                pendingUpdate == jobEntity.pendingUpdate &&
                trackerEventId == jobEntity.trackerEventId &&
                calendarEventComposedId == jobEntity.calendarEventComposedId
    }

    /**
     * A null location leaves the previous latestLocation unchanged.
     */
    fun setLatestLocation(location: Location?) {
        if (location != null) {
            latestLocation = LatestLocation(
                location.latitude,
                location.longitude,
                location.time / 1000
            )
        }
    }

    fun isRecurrent(): Boolean {
        val currentId = id
        // Any id above 1,000,000,000 alone marks the job recurrent, even when recurrence is null.
        // The Long id is compared as a Double.
        if (currentId != null && currentId > MINIMUM_RECURRENCE_ID) {
            return true
        }
        val interval = recurrence?.interval
        val frequency = recurrence?.frequency
        // Otherwise both interval and frequency must be positive; a zero or null in either means
        // not recurrent.
        if (interval != null && interval > 0 &&
            frequency != null && frequency > 0) {
            return true
        }
        return false;
    }

}
