/*
 * Presents a flow of pending form lists as forms of one job; the mapping runs only when collect is
 * called, by sending upstream emissions through PendingFormsOfJobCollector.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.PendingForm

import info.obvobex.lib.jobs.models.PendingFormOfJob

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class PendingFormsOfJobFlow(private val upstream: Flow<List<PendingForm>>,
                            private val jobId: Long
) : Flow<List<PendingFormOfJob>> {

    override suspend fun collect(collector: FlowCollector<List<PendingFormOfJob>>) {
        upstream.collect(PendingFormsOfJobCollector(collector, jobId))
    }
}
