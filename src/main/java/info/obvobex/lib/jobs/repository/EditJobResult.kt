package info.obvobex.lib.jobs.repository

import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.pois.interfaces.LibraryPoi
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup

/**
 * The outcome of creating or editing a job: the stored job, or on ERROR_JOB_INTERSECTION the job
 * whose time overlaps.
 */
data class EditJobResult(
    val result: Result,
    val job: Job? = null,
    val poi: LibraryPoi? = null,
    val poiGroup: LibraryPoiGroup? = null
) {
    enum class Result { ERROR_JOB_INTERSECTION, ERROR_JOB_WITH_SAME_NAME, SUCCESS_CREATE, SUCCESS_EDIT }
}
