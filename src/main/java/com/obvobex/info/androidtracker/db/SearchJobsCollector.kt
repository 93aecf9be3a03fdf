package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.toJob

import info.obvobex.lib.jobs.models.Job

import kotlinx.coroutines.flow.FlowCollector

/**
 * Turns each incoming query into one list of jobs, emitted downstream in arrival order.
 */
class SearchJobsCollector(private val collector: FlowCollector<List<Job>>,
                          private val repository: JobsRepository
) : FlowCollector<String> {

    // A blank query yields no jobs; otherwise the query is matched anywhere in the text
    override suspend fun emit(value: String) {
        collector.emit(if (value.isNotBlank()) repository.jobsDao.searchJobs("%$value%").map { it.toJob() } else listOf())
    }
}
