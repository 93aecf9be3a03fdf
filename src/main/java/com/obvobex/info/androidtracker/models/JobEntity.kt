/*
 * Models a job as stored on the device and converts it to the server payload (toApiJob) and to the
 * library Job (toJob). Times are kept as wall-clock LocalDateTime values in the device's default
 * zone, and helpers shift them to and from UTC and epoch seconds. JobEntity adds status checks
 * against a supplied JobStatus table, a field-by-field sameness test and a recurrence test.
 */
package com.obvobex.info.androidtracker.models

import info.obvobex.apirepository.model.ApiJob
import info.obvobex.apirepository.model.ApiLatestLocation
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.models.convertToUTC
import info.obvobex.lib.jobs.models.LatestLocation as LibLatestLocation

import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.Instant
import org.joda.time.LocalDateTime
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat
import android.location.Location
import info.obvobex.lib.jobs.JobStatus
import info.obvobex.lib.jobs.models.Recurrence
import org.joda.time.LocalDate

fun JobEntity.toApiJob(): ApiJob {
    // The start date is taken from the UTC start time when there is one, so it can be a day off
    // the local date. Only when startDateTime is null is the stored startDay sent as is.
    val utcStartDateTime = startDateTime?.convertToUTC()
    val startDate = utcStartDateTime?.toString("yyyy-MM-dd") ?: startDay?.toString("yyyy-MM-dd")
    val utcLastStatusDate = lastStatusChangeDate?.convertToUTC()
    // Z prints the zone offset of a zoned value, e.g. 2024-01-01 13:00:00+0000 for UTC values; a LocalDateTime has none.
    val apiTimeStampFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")
    // The single assignedUserId is sent as a one-item list or null. Duration is whole seconds from
    // start to end, and is null unless both exist. closedDate is in epoch seconds. A missing
    // lastStatusChangeDate or recurrence endDate is sent as an empty string, not null.
    return ApiJob(
        id = this.id,
        clientId = this.clientId,
        creationDateTime = this.creationDateTime?.toString(apiTimeStampFormatter),
        objective = this.objective,
        description = this.description,
        createdBy = this.createdBy,
        status = this.status,
        assignedUserId = this.assignedUserId,
        assignedUserIds = this.assignedUserId?.let { listOf(it) },
        startDay = startDate,
        startTime = utcStartDateTime?.toString("HH:mm:ss"),//The time of this startDateTime has now been stored in UTC
        durationSeconds = if (startDateTime != null && endDateTime != null) Seconds.secondsBetween(
            startDateTime, endDateTime
        ).seconds else null,
        poiId = this.poiId,
        address = this.address,
        contactName = contactName,
        contactEmail = contactEmail,
        contactPhone = phoneNumber,
        forms = formIds,
        closedDate = closedDateTime?.toEpoch(),
        lastStatusChangeDate = utcLastStatusDate?.toDateTime(DateTimeZone.UTC)?.toString(apiTimeStampFormatter) ?: "",
        latestLocation = latestLocation.toApiLatestLocation(),
        frequency = recurrence?.frequency?.toString(),
        interval = recurrence?.interval?.toString(),
        endDate = recurrence?.endDate?.toDateTime()?.toString(apiTimeStampFormatter) ?: "",
        exceptions = recurrence?.exceptions,
        jobTypeId = jobTypeId,
        customFields = customFields
    )
}

/**
 * Null-aware equality: two nulls match, but a null and a value do not. isExactlyTheSame uses it
 * for its date fields.
 */
fun LocalDateTime?.isSameAs(other : LocalDateTime?) : Boolean {
    return this == other
}

/**
 * A job with no stored location sends null rather than an empty location.
 */
private fun LatestLocation?.toApiLatestLocation() : ApiLatestLocation? {
    this ?: return null
    return ApiLatestLocation(this.latitude,this.longitude,this.timestamp)
}

/**
 * Copies fields one-to-one and keeps local times as stored, with no UTC shift as in toApiJob.
 * phoneNumber becomes contactPhone, and the single assigned user becomes a one-item list.
 */
fun JobEntity.toJob() : Job {
    return Job(
        localId = this.localId,
        id = this.id,
        clientId = this.clientId,
        creationDateTime = this.creationDateTime,
        objective = this.objective,
        description = this.description,
        createdBy = this.createdBy,
        status = this.status,
        assignedUserId = this.assignedUserId,
        assignedUserIds = this.assignedUserId?.let{ listOf(it) },
        startDay = this.startDay,
        startDateTime = this.startDateTime,
        endDateTime = this.endDateTime,
        poiId = this.poiId,
        localPoiId = this.localPoiId,
        address = this.address,
        contactName = this.contactName,
        contactEmail = this.contactEmail,
        contactPhone = this.phoneNumber,
        formIds = this.formIds,
        closedDateTime = this.closedDateTime,
        lastStatusChangeDate = this.lastStatusChangeDate,
        latestLocation = this.latestLocation?.toLibLatestLocation(),
        recurrence = this.recurrence,
        jobTypeId = this.jobTypeId,
        customFields = this.customFields
    )

}

private fun LatestLocation.toLibLatestLocation() = LibLatestLocation(latitude = this.latitude,longitude = this.longitude,timestamp = this.timestamp)

/**
 * Treats the receiver as seconds and null as zero, so 90 gives a Duration of 90000 ms.
 */
fun Int?.toJodaDuration() : Duration {
    return Duration((this ?: 0).toLong() * 1000)//Convert the seconds to milliseconds
}

/**
 * Reads the value as wall-clock time in the default zone and returns the same instant as UTC
 * wall-clock time. For example, 2024-01-01T00:30 in a UTC+2 zone becomes 2023-12-31T22:30.
 */
fun LocalDateTime.convertToUTC() : LocalDateTime {
    return this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC).toLocalDateTime()
}

/**
 * Reverse of convertToUTC: 2023-12-31T22:30 read as UTC becomes 2024-01-01T00:30 when the default
 * zone is UTC+2.
 */
fun LocalDateTime.convertToLocalZone() : LocalDateTime {
    return this.toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault()).toLocalDateTime()
}

/**
 * The receiver is epoch seconds, and the result is that moment as default-zone wall-clock time.
 * For example, 0 gives 1970-01-01T02:00 in UTC+2.
 */
fun Long.epochToLocalDateTime() : LocalDateTime {
    return this.epochToInstant().toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault()).toLocalDateTime()
}
/**
 * Scales epoch seconds to the milliseconds that Instant expects.
 */
fun Long.epochToInstant() : Instant {
    return Instant(this * 1000)
}
/**
 * Reverse of epochToLocalDateTime. Integer division drops any milliseconds, so 12:00:00.900 and
 * 12:00:00.000 give the same result.
 */
fun LocalDateTime.toEpoch() : Long {
    return this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC).toInstant().millis / 1000
}

/**
 * localId is the device-side key, and id is the server id, which stays null until set. jobTypeId
 * has no default, so every construction must pass it, even as null. The Deprecated annotation
 * points callers from pendingUpdate to updatesPending.
 */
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


    /**
     * status holds the values 0 to 2, and recurrence frequency uses codes 1 to 5. The format
     * strings repeat the patterns that toApiJob writes inline.
     */
    companion object {
        const val JOB_TABLE_NAME = "Job"
        const val STATUS_OPEN = 0
        const val STATUS_COMPLETED = 1
        const val STATUS_CANCELED = 2
        /**
         * isRecurrent treats any server id above this as a recurrence instance. The Long id is
         * widened to Double for the comparison.
         */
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

    fun isActive(statuses: Map<Long, JobStatus>): Boolean {
        // An unknown status id counts as not active.
        return statuses[status.toLong()]?.isPendingWorkFlow == true
    }

    fun isCompleted(statuses: List<JobStatus>): Boolean {
        // Builds an id index on each call. A status id missing from the list gives false.
        val statusById = statuses.associateBy { it.id }
        return statusById[status.toLong()]?.isCompletionWorkFlow() == true
    }

    /**
     * Unlike the data-class equals, this leaves out lastStatusChangeDate, latestLocation,
     * recurrence, updatesPending, jobTypeId and customFields. Two jobs that differ only in those
     * fields still count as the same.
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

    fun setLatestLocation(location: Location?) {
        // A null location leaves the previous latestLocation in place.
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
        // The first test needs no recurrence data: an id of 1000000001 is recurrent even when
        // recurrence is null.
        if (currentId != null && currentId > MINIMUM_RECURRENCE_ID) {
            return true
        }
        val interval = recurrence?.interval
        val frequency = recurrence?.frequency
        // Both values must be present and above zero, so a recurrence with interval 0 or a missing
        // frequency does not count.
        if (interval != null && interval > 0 &&
            frequency != null && frequency > 0) {
            return true
        }
        return false;
    }

}
