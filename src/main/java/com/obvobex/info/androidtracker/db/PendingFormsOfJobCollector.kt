/*
 * Lets a downstream collector of job-scoped forms receive plain pending form lists, tagging each
 * form with the same job id on every emission.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.PendingForm

import info.obvobex.lib.jobs.models.PendingFormOfJob

import kotlinx.coroutines.flow.FlowCollector

class PendingFormsOfJobCollector(private val collector: FlowCollector<List<PendingFormOfJob>>,
                                 private val jobId: Long
) : FlowCollector<List<PendingForm>> {

    override suspend fun emit(value: List<PendingForm>) {
        collector.emit(value.map { it.toPendingFormOfJob(jobId) })
    }
}
