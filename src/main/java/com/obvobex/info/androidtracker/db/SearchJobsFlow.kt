/*
 * Turns a stream of query strings into a stream of matching job lists, running one repository
 * search per emitted query through SearchJobsCollector.
 */
package com.obvobex.info.androidtracker.db

import info.obvobex.lib.jobs.models.Job

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SearchJobsFlow(private val upstream: Flow<String>,
                     private val repository: JobsRepository
) : Flow<List<Job>> {

    override suspend fun collect(collector: FlowCollector<List<Job>>) {
        upstream.collect(SearchJobsCollector(collector, repository))
    }
}
