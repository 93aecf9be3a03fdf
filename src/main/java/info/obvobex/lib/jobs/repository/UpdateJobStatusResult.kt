package info.obvobex.lib.jobs.repository

/**
 * The outcome of changing a job's status.
 */
sealed class UpdateJobStatusResult {
    object Success : UpdateJobStatusResult()
    object JobNotFound : UpdateJobStatusResult()
    object Failed : UpdateJobStatusResult()
}
