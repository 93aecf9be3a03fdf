/*
 * Serialises the job order map to JSON and saves it in app preferences under JOBS_ORDER, returning
 * whether the write succeeded.
 */
package com.obvobex.info.androidtracker.db

import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log

internal class StoreJobsOrderAction(private val jobsIndex: MutableMap<Long, Int>,
                                    private val repository: JobsRepository) {

    suspend fun store(): Boolean {
        val string = Gson().toJson(jobsIndex)
        Log.v("Storing order string: $string")
        // commit writes synchronously and returns false on failure, and store passes that result
        // straight back.
        return repository.app.preferences
                .edit()
                .putString("JOBS_ORDER", string)
                .commit()
    }
}
