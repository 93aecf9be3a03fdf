package info.obvobex.lib.jobs.repository

import info.obvobex.lib.jobs.models.JobsJsonSchema

/**
 * The schema of the custom job fields; null when it cannot be had.
 */
interface JobsJsonSchemaRepository {
    suspend fun getJobsJsonSchemaRepository(): JobsJsonSchema?
}
