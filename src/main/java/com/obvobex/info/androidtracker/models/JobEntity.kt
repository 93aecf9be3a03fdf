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

fun JobEntity.toApiJob(): ApiJob {
    val utcStartDateTime = startDateTime?.convertToUTC()
    // Uses the UTC start date when a start time exists. Otherwise it falls back to startDay, which
    // is not converted.
    val startDate = utcStartDateTime?.toString("yyyy-MM-dd") ?: startDay?.toString("yyyy-MM-dd")
    val utcClosedDateTime = closedDateTime?.convertToUTC()
    val utcLastStatusDate = lastStatusChangeDate?.convertToUTC()
    // Z prints the zone offset, e.g. 2024-01-01 13:00:00+0000 for UTC values.
    val apiTimeStampFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")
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
        closedDate = utcClosedDateTime?.toEpoch(),
        lastStatusChangeDate = utcLastStatusDate?.toString(apiTimeStampFormatter) ?: "",
        latestLocation = latestLocation.toApiLatestLocation(),
        frequency = recurrence?.frequency.toString(),
        interval = recurrence?.interval.toString(),
        endDate = recurrence?.endDate?.toString(apiTimeStampFormatter) ?: "",
        exceptions = recurrence?.exceptions,
        jobTypeId = jobTypeId,
        customFields = customFields
    )
}

/**
 * Two nulls count as equal.
 */
fun LocalDateTime?.isSameAs(other : LocalDateTime?) : Boolean {
    return this == other
}

private fun LatestLocation?.toApiLatestLocation() : ApiLatestLocation? {
    this ?: return null
    return ApiLatestLocation(this.latitude,this.longitude,this.timestamp)
}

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
        phoneNumber = this.phoneNumber,
        forms = this.formIds,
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
 * Null is treated as zero. Seconds become milliseconds, e.g. 90 gives a Duration of 90000 ms.
 */
fun Int?.toJodaDuration() : Duration {
    return Duration((this ?: 0).toLong() * 1000)//Convert the seconds to milliseconds
}

/**
 * Treats the value as wall time in the device zone. For example, 10:00 in a UTC-3 zone becomes
 * 13:00.
 */
fun LocalDateTime.convertToUTC() : LocalDateTime {
    return this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC).toLocalDateTime()
}

/**
 * Reverse of convertToUTC: treats the value as UTC and shifts it to the device zone.
 */
fun LocalDateTime.convertToLocalZone() : LocalDateTime {
    return this.toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault()).toLocalDateTime()
}

/**
 * Input is epoch seconds, not milliseconds.
 */
fun Long.epochToLocalDateTime() : LocalDateTime {
    return this.epochToInstant().toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault()).toLocalDateTime()
}
fun Long.epochToInstant() : Instant {
    return Instant(this * 1000)
}
/**
 * Reads the value as device-zone time. Integer division drops milliseconds, so 1500 ms gives 1.
 */
fun LocalDateTime.toEpoch() : Long {
    return this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC).toInstant().millis / 1000
}
