package info.obvobex.lib.jobs.models

import java.io.Serializable
import org.joda.time.LocalDateTime

/**
 * How a job repeats: every [interval] units of [frequency] (1 hourly, 2 daily, 3 weekly, 4 monthly,
 * 5 weekdays) until [endDate]; [exceptions] are the occurrences left out.
 */
data class Recurrence(
    val frequency: Int?,
    val interval: Int?,
    val endDate: LocalDateTime?,
    val exceptions: List<Long>?
) : Serializable
