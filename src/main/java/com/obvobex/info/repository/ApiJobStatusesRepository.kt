/*
 * Fetches job statuses from the API through HttpClient's login-retrying GET and decodes the
 * replies with Gson. fetchStatus returns one status or null on any failure. fetchStatuses returns
 * the whole response, but rethrows the not-found, forbidden and bad-request exceptions to the
 * caller. Every other failure in fetchStatuses is logged and becomes null.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonParseException
import info.obvobex.apirepository.model.ApiJobStatus
import java.io.IOException
import timber.log.Timber

class ApiJobStatusesRepository(val httpClient: HttpClient, val gson: Gson) {

    /**
     * Fetches job status from API.
     */
    fun fetchStatus(id: Int): ApiJobStatus? {
        try {
            // The id is passed as the parameter string, next to the endpoint, which already
            // carries its own query.
            val getResponse = httpClient.getWithLoginRetry(ENDPOINT, id.toString(), true)
            return gson.fromJson(getResponse, JobsSingleStatusResponse::class.java).data

        } catch (ex: IOException) {
            ex.printStackTrace()
            Timber.w(ex, "IOException")
        } catch (ex: JsonParseException) {
            ex.printStackTrace()
            Timber.w(ex, "JsonParseException")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Timber.w(ex, "Exception")
        }
        return null
    }

    /**
     * Fetches all job statuses from API.
     */
    @Throws(
        HttpClient.NotFoundIOException::class,
        HttpClient.ForbiddenIOException::class,
        HttpClient.BadRequestIOException::class
    )
    fun fetchStatuses(): JobsStatusResponse? {
        try {
            val getResponse = httpClient.getWithLoginRetry("$ENDPOINT")
            return gson.fromJson(getResponse, JobsStatusResponse::class.java)

        } catch (ex: HttpClient.NotFoundIOException) {
            Timber.w(ex, "NotFoundIOException")
            throw ex
        } catch (ex: HttpClient.ForbiddenIOException) {
            Timber.w(ex, "ForbiddenIOException")
            throw ex
        } catch (ex: HttpClient.BadRequestIOException) {
            Timber.w(ex, "BadRequestIOException")
            throw ex
        } catch (ex: IOException) {
            ex.printStackTrace()
            Timber.w(ex, "IOException")
        } catch (ex: JsonParseException) {
            ex.printStackTrace()
            Timber.w(ex, "JsonParseException")
        } catch (ex: Exception) {
            ex.printStackTrace()
            Timber.w(ex, "Exception")
        }
        return null
    }

    companion object {
        /**
         * Both methods use this path, so fetch_all_statuses=1 is sent on every request here.
         */
        private const val ENDPOINT = "/api/job/status?fetch_all_statuses=1"
    }

}
