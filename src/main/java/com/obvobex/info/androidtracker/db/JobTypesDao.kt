/*
 * Declares storage access for job types, including a default method that replaces the whole stored
 * set.
 */
package com.obvobex.info.androidtracker.db

import info.obvobex.lib.jobs.models.JobType

import kotlinx.coroutines.flow.Flow

interface JobTypesDao {

    fun all(): List<JobType>

    fun allAsFlow(): Flow<List<JobTypeEntity>>

    fun insert(jobTypes: List<JobTypeEntity>)

    fun removeAll()

    /**
     * Clears before inserting, so the stored set ends up as exactly the given list, and an empty
     * list leaves none stored.
     */
    fun removeAndInsertAll(jobTypes: List<JobTypeEntity>) {
        removeAll()
        insert(jobTypes)
    }
}
