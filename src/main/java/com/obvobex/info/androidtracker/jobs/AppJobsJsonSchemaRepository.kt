/*
 * Serves the jobs custom-fields JSON schema, caching it in SharedPreferences as a JSON string
 * together with the time it was fetched. A call reuses the cache while it is present and at most
 * one minute old. Otherwise it fetches through the HTTP client, re-serialises the returned data
 * into the cache and stamps the time. Fetch or parse errors become an empty response with null
 * data, so the caller falls back to whatever is cached.
 */
package com.obvobex.info.androidtracker.jobs

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obvobex.info.repository.HttpClient
import info.obvobex.lib.jobs.models.JobsJsonSchema
import info.obvobex.lib.jobs.repository.JobsJsonSchemaRepository
import java.io.IOException
import org.json.JSONException

internal class AppJobsJsonSchemaRepository(
    private val preferences: SharedPreferences,
    private val gson: Gson,
    private val httpClient: HttpClient,
) : JobsJsonSchemaRepository {

    companion object {
        private const val ENDPOINT = "/api/job/custom-fields-schema"
        /**
         * 60,000 milliseconds.
         */
        private const val ONE_MINUTE = 1 * 60 * 1000.toLong()
        private const val PREF_LAST_TIME_FETCHED_JOBS_JSON_SCHEMA =
            "pref_last_time_fetched_jobs_json_schema"
        private const val PREF_CACHED_JOBS_JSON_SCHEMA = "pref_cached_jobs_json_schema"
    }

    /**
     * Defaults to 0, so with no stored timestamp the cache always counts as stale; writes use
     * apply(), which returns before the value reaches disk.
     */
    private var lastTimeFetched: Long
        get() = preferences.getLong(PREF_LAST_TIME_FETCHED_JOBS_JSON_SCHEMA, 0)
        set(value) = preferences.edit().putLong(PREF_LAST_TIME_FETCHED_JOBS_JSON_SCHEMA, value)
            .apply()

    private var cachedJobsJsonSchema: String?
        get() = preferences.getString(PREF_CACHED_JOBS_JSON_SCHEMA, null)
        set(value) = preferences.edit().putString(PREF_CACHED_JOBS_JSON_SCHEMA, value).apply()

    override suspend fun getJobsJsonSchemaRepository(): JobsJsonSchema? {
        val currentTime = System.currentTimeMillis()

        // Refetch when nothing is cached or the cache is older than a minute;
        // fall back to the cached copy (null if none) if the fetch yields no data.
        if (cachedJobsJsonSchema == null || currentTime - lastTimeFetched > ONE_MINUTE) {
            fetchJobsJsonSchema()?.data?.let {
                // The schema is re-serialised from the parsed object, not copied from the raw
                // response body.
                cachedJobsJsonSchema = gson.toJson(it)
                lastTimeFetched = currentTime
                return it
            }
        }

        // Gson returns null for a null string, so with no cache and a failed fetch this yields
        // null.
        return gson.fromJson(cachedJobsJsonSchema, JobsJsonSchema::class.java)
    }

    private fun fetchJobsJsonSchema(): JobsJsonSchemaResponse? {
        return try {
            val json = httpClient.getWithLoginRetry(ENDPOINT)
            gson.fromJson(json, JobsJsonSchemaResponse::class.java)
        } catch (error: JSONException) {
            error.printStackTrace()
            // A response with null data makes the caller skip the cache update and read the cached
            // copy.
            JobsJsonSchemaResponse()
        } catch (error: JsonParseException) {
            error.printStackTrace()
            JobsJsonSchemaResponse()
        } catch (error: IOException) {
            error.printStackTrace()
            JobsJsonSchemaResponse()
        }
    }
}
