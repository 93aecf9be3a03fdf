/*
 * Converts job statuses between the API model, the shared JobStatus model and the database entity.
 * Nullable id lists coming from the API or the entity become empty lists on the way into
 * JobStatus.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.jobs.entities.JobStatusEntity

import info.obvobex.apirepository.model.ApiJobStatus
import info.obvobex.lib.jobs.JobStatus

/**
 * Drops the index, because this ApiJobStatus is built without a position field.
 */
fun JobStatus.toActiveApiJobStatus(): ApiJobStatus {
    return ApiJobStatus(
        id = id,
        name = name,
        color = color,
        workflowRole = workflowRole,
        jobTypeIds = jobTypeIds,
        userGroupIds = userGroupIds
    )
}


/**
 * The caller supplies the index, such as the position after sorting by custom order.
 */
fun ApiJobStatus.toJobStatus(index: Int): JobStatus {
    return JobStatus(
        id = this.id,
        name = this.name,
        color = this.color,
        workflowRole = workflowRole,
        index = index,
        jobTypeIds = jobTypeIds ?: emptyList(),
        userGroupIds = userGroupIds ?: emptyList()
    )
}

fun JobStatusEntity.toJobStatus(): JobStatus {
    return JobStatus(
        id = this.id,
        name = this.name,
        color = this.color,
        workflowRole = this.workflowRole,
        index = this.index,
        jobTypeIds = this.jobTypeIds ?: emptyList(),
        userGroupIds = this.userGroupIds ?: emptyList()
    )
}

/**
 * Keeps the index, so the stored order survives a round trip back through toJobStatus.
 */
internal fun JobStatus.toJobStatusEntity(): JobStatusEntity {
    return JobStatusEntity(
        id = this.id,
        name = this.name,
        color = this.color,
        workflowRole = this.workflowRole,
        index = this.index,
        jobTypeIds = this.jobTypeIds,
        userGroupIds = this.userGroupIds
    )
}
