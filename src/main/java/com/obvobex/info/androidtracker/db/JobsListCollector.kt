/*
 * Converts each list of stored job rows into Job models, logging every row's ids, and emits the
 * converted list to the wrapped collector.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.models.toJob

import info.obvobex.lib.jobs.models.Job

import kotlinx.coroutines.flow.FlowCollector

class JobsListCollector(private val downstream: FlowCollector<List<Job>>) : FlowCollector<List<JobEntity>> {
    override suspend fun emit(value: List<JobEntity>) {
        // Sized to the input, so an empty input still sends an empty list downstream.
        val newList = ArrayList<Job>(value.size)
        value.forEach {
            Log.v("JOB ID: ${it.id}, JOB LOCAL ID: ${it.localId}")
            newList.add(it.toJob())
        }
        downstream.emit(newList)
    }
}
