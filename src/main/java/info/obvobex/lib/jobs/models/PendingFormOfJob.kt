package info.obvobex.lib.jobs.models

/**
 * A form of job [job] that was started, or completed but not sent yet.
 */
data class PendingFormOfJob(
    val id: Long,
    val responseId: Long,
    val formId: Long,
    val formTitle: String,
    val currentPage: Int,
    val responses: String,
    val job: Long,
    val timestamp: Long,
    val completed: Boolean
)
