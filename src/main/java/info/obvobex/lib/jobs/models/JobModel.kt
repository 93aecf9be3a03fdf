package info.obvobex.lib.jobs.models

import java.io.Serializable
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime

/**
 * A job as the jobs library shows and edits it. [status] is the id of a job status, [localId] 0 marks
 * a job not stored yet, times are device-local wall time.
 */
data class Job(
    val localId: Long = 0,
    val id: Long? = null,
    val clientId: Long = -1,
    val creationDateTime: LocalDateTime? = null,
    val objective: String,
    val description: String?,
    val createdBy: Long = -1,
    var status: Int,
    val assignedUserId: Long?,
    val assignedUserIds: List<Long>?,
    val startDay: LocalDate?,
    val startDateTime: LocalDateTime?,
    val endDateTime: LocalDateTime?,
    val poiId: Long?,
    val localPoiId: Long? = null,
    val address: String?,
    val contactName: String?,
    val contactEmail: String?,
    val contactPhone: String?,
    val formIds: List<Long>,
    var closedDateTime: LocalDateTime? = null,
    val lastStatusChangeDate: LocalDateTime? = null,
    val latestLocation: LatestLocation? = null,
    val recurrence: Recurrence?,
    val jobTypeId: Long?,
    val customFields: Map<String, Any>?
) : Serializable {

    /**
     * The server id the job's recurrence exceptions are counted from: the job's own id, or null for
     * a job not sent yet and for an occurrence the server generated (id above 1,000,000,000).
     */
    fun findOriginalJobId(): Long? = id?.takeIf { it <= MINIMUM_RECURRENCE_ID }

    private companion object {
        const val MINIMUM_RECURRENCE_ID = 1_000_000_000L
    }
}
