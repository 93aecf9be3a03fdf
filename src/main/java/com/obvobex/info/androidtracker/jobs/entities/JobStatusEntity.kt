/*
 * Plain value holder for a job status; either id list may be null.
 */
package com.obvobex.info.androidtracker.jobs.entities

data class JobStatusEntity(
    val id: Long,
    val name: String,
    val color: String,
    val workflowRole: Int,
    val index: Int,
    val jobTypeIds: List<Long>?,
    val userGroupIds: List<Long>?,
)
