/*
 * Serves job types from JobTypesDao to the jobs library, as a direct list or as a flow of entities
 * converted with toJobType.
 */
package com.obvobex.info.androidtracker.db

import info.obvobex.lib.jobs.models.JobType
import info.obvobex.lib.jobs.repository.JobTypesRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

class DbJobTypesRepository(
    private val jobTypesDao: JobTypesDao
) : JobTypesRepository {
    override fun getJobTypes(): List<JobType> {
        return jobTypesDao.all()
    }

    override fun getJobTypesAsFlow(): Flow<List<JobType>> {
        // Both the DAO flow and the per-entity mapping run on the IO dispatcher.
        return jobTypesDao.allAsFlow().flowOn(Dispatchers.IO).map { jobTypesEntityList->
                 jobTypesEntityList.map { jobTypesEntity->
                     jobTypesEntity.toJobType()
                 }
            }.flowOn(Dispatchers.IO)

    }

}
