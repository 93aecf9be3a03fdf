/*
 * A job type as an id and its display name.
 */
package info.obvobex.lib.jobs.models

data class JobType(val id: Long, val name: String)
