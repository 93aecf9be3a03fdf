/*
 * Carries total and completed job counts, plus a flag for whether they came from the server.
 */
package com.obvobex.info.androidtracker

internal data class JobWidgetResult(
    val jobsCount: Int,
    val completedJobsCount: Int,
    val updatedFromServer: Boolean
)
