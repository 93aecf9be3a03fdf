/*
 * Maps a stored job type entity to the shared JobType model, carrying over only id and name.
 */
package com.obvobex.info.androidtracker.db

import info.obvobex.lib.jobs.models.JobType

fun JobTypeEntity.toJobType(): JobType {
    return JobType(
        id = id,
        name = name
    )
}
