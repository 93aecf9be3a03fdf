/*
 * Replaces every stored job type with the given list, converting each item to an entity before one
 * remove-and-insert call.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.repository.model.ApiJobType

internal class FetchAndStoreJobTypesAction(private val repository: JobsRepository,
                                           private val data: List<ApiJobType>) {

    suspend fun store() {
        repository.jobTypesDao.removeAndInsertAll(data.map { it.toJobTypeEntity() })
    }
}
