/*
 * Read access to custom event reasons; getById returns null for a null id without querying.
 */
package com.obvobex.info.androidtracker.db

class DbCustomEventReasonsRepository(private val customEventReasonsDao: CustomEventReasonsDao) {
    fun getAllCustomEventReasonsAsFlow() = customEventReasonsDao.allAsFlow()

    fun getById(id: Int?) = if (id != null) customEventReasonsDao.getById(id) else null
}
