/*
 * Converts jobs between the app model and the API model, moving times between the device's default
 * zone and UTC. On the way out, toApiJob splits startDateTime into UTC day and time strings and
 * turns the end time into a count of seconds. On the way in, toJob joins the day and time again,
 * moves them to the local zone and rebuilds the end time from that duration. Epoch values travel
 * as whole seconds, and other timestamps travel as strings in the "yyyy-MM-dd HH:mm:ssZ" pattern.
 */
package info.obvobex.lib.jobs.models

import info.obvobex.apirepository.model.ApiJob
import info.obvobex.apirepository.model.ApiLatestLocation
import org.joda.time.DateTimeZone
import org.joda.time.Duration
import org.joda.time.Instant
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.Seconds
import org.joda.time.format.DateTimeFormat
import org.joda.time.format.DateTimeFormatter
import org.json.JSONObject

fun LocalDateTime?.isSameAs(other: LocalDateTime?) = this == other

/**
 * Reads the value as wall time in the default zone and returns the same moment as UTC wall time,
 * so 10:00 in a UTC+2 zone becomes 08:00; convertToLocalZone below does the reverse.
 */
fun LocalDateTime.convertToUTC(): LocalDateTime {
    val dateTime = this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC)
    return dateTime.toLocalDateTime()
}

fun LocalDateTime.convertToLocalZone(): LocalDateTime {
    val dateTime = this.toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault())
    return dateTime.toLocalDateTime()
}

/**
 * Scales seconds to milliseconds through epochToInstant, then returns wall time in the default
 * zone.
 */
fun Long.epochToLocalDateTime(): LocalDateTime {
    val instant = this.epochToInstant()
    val dateTime = instant.toDateTime(DateTimeZone.UTC).withZone(DateTimeZone.getDefault())
    return dateTime.toLocalDateTime()
}

fun Long.epochToInstant() = Instant(this * 1000)

/**
 * Reads the value as default-zone time; the integer division drops any milliseconds.
 */
fun LocalDateTime.toEpoch(): Long {
    // stored/sent as seconds
    val utc = this.toDateTime(DateTimeZone.getDefault()).withZone(DateTimeZone.UTC)
    return utc.toInstant().millis / 1000
}

fun Job.toApiJob() = ApiJob(
    id = id,
    clientId = clientId,
    creationDateTime = creationDateTime?.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")),
    objective = objective,
    description = description,
    createdBy = createdBy,
    status = status,
    assignedUserId = assignedUserId,
    assignedUserIds = assignedUserIds,
    startDay = this.startDateTime?.let { it.convertToUTC().toString("yyyy-MM-dd") } ?: startDay?.toString("yyyy-MM-dd"),
    startTime = this.startDateTime?.let { it.convertToUTC().toString("HH:mm:ss") },
    durationSeconds = if (startDateTime != null && endDateTime != null) {
        Seconds.secondsBetween(startDateTime, endDateTime).seconds
    } else {
        null
    },
    poiId = poiId,
    address = address,
    contactName = contactName,
    contactEmail = contactEmail,
    contactPhone = contactPhone,
    forms = formIds,
    closedDate = closedDateTime?.let { it.toEpoch() },
    lastStatusChangeDate = lastStatusChangeDate?.let { it.convertToUTC().toString("yyyy-MM-dd HH:mm:ssZ") } ?: "",
    latestLocation = latestLocation.toApiLatestLocation(),
    frequency = recurrence?.frequency?.toString(),
    interval = recurrence?.interval?.toString(),
    endDate = recurrence?.endDate.let { it?.toString(DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")) } ?: "",
    exceptions = recurrence?.exceptions,
    jobTypeId = jobTypeId,
    customFields = customFields
)

fun LatestLocation?.toApiLatestLocation(): ApiLatestLocation? {
    return if (this == null) return null else ApiLatestLocation(
        latitude = this.latitude,
        longitude = this.longitude,
        timestamp = this.timestamp
    )
}

fun ApiJob.toJob(): Job {
    val dateFormat: (String) -> LocalDate = LocalDate::parse

    // A malformed day throws out of toJob, while a malformed time below is swallowed and becomes
    // null.
    var startDay = this.startDay?.let(dateFormat)

    var startTime = try {
        this.startTime?.let(LocalTime::parse)
    } catch (_: Exception) {
        null
    }

    val format = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ssZ")

    // The UTC pair is converted to local time only when both day and time are present, and
    // startDay is replaced by the local date, which may be a day off. Otherwise the day stays as
    // sent and startDateTime is null.
    var (localizedStartDay, startDateTime) = when {
        startDay != null && startTime != null -> {
            var startDateTime = startDay.toLocalDateTime(startTime).convertToLocalZone()
            startDay = startDateTime.toLocalDate()
            Pair(startDay, startDateTime)
        }
        else -> Pair(startDay, null)
    }

    // A null duration counts as zero, so the end equals the start; 5400 puts the end 1h30 later.
    val endDateTime = startDateTime?.plus(this.durationSeconds.toJodaDuration())

    val lastStatusChangeDateTime = if (this.lastStatusChangeDate.isNullOrBlank()) null else parseDateToLocalDateTime(this.lastStatusChangeDate, format)

    // A bad endDate or a non-numeric frequency or interval drops the whole recurrence to null
    // instead of failing the job. When every field is absent, this still yields a Recurrence.
    val recurrence = try {
        val recurrenceEndDate = parseDateToLocalDateTime(this.endDate, format)
        Recurrence(
            frequency = this.frequency?.toInt(),
            interval = this.interval?.toInt(),
            endDate = recurrenceEndDate,
            exceptions = this.exceptions
        )
    } catch (exception: Exception) {
        // Ignored
        null
    }

    return Job(
        creationDateTime = parseDateToLocalDateTime(this.creationDateTime, format),
        id = this.id,
        clientId = this.clientId ?: -1L,
        objective = this.objective,
        description = this.description,
        status = this.status,
        createdBy = this.createdBy ?: -1L,
        assignedUserId = this.assignedUserId,
        assignedUserIds = this.assignedUserIds,
        startDay = localizedStartDay,
        startDateTime = startDateTime,
        endDateTime = endDateTime,
        poiId = this.poiId,
        address = this.address,
        contactName = this.contactName,
        contactEmail = this.contactEmail,
        contactPhone = this.contactPhone,
        formIds = ArrayList(this.forms),
        closedDateTime = this.closedDate?.let { it.epochToLocalDateTime() },
        lastStatusChangeDate = lastStatusChangeDateTime,
        latestLocation = this.latestLocation.toJobLatestLocation(),
        recurrence = recurrence,
        jobTypeId = this.jobTypeId,
        customFields = this.customFields
    )
}

/**
 * Maps each top-level JSON key to its value's toString, so nested objects become JSON text; blank
 * or malformed input gives null.
 */
private fun parseCustomFields(customFields: String?): Map<String, String>? = if (customFields.isNullOrBlank()) {
    null
} else {
    try {
        var customFieldsDict = mutableMapOf<String, String>()
        val json = JSONObject(customFields)
        for (key in json.keys()) {
            val value = json.get(key).toString()
            customFieldsDict[key] = value
        }
        customFieldsDict
    } catch (e: Exception) {
        null
    }
}

private fun ApiLatestLocation?.toJobLatestLocation(): LatestLocation? {
    return if (this == null) return null else LatestLocation(
        latitude = this.latitude,
        longitude = this.longitude,
        timestamp = this.timestamp
    )
}

/**
 * Null counts as zero seconds.
 */
internal fun Int?.toJodaDuration() = Duration(1000 * (this ?: 0).toLong()) // seconds to milliseconds, as Long to avoid Int overflow

/**
 * Null or blank input gives null, while malformed text throws; the recurrence parse catches this,
 * but creationDateTime does not.
 */
fun parseDateToLocalDateTime(dateTimeString: String?, isoFormat: DateTimeFormatter): LocalDateTime? = if (dateTimeString.isNullOrBlank()) null else isoFormat.parseDateTime(dateTimeString).toLocalDateTime()
