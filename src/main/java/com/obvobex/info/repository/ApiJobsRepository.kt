/*
 * Implements the shared jobs repository over HTTP: GETs for assigned jobs, a single job, job types
 * and the custom-field schema, and POSTs to create or update a job. All calls go through
 * HttpClient's login-retry methods, and Gson decodes the replies. The read methods swallow
 * failures and return null or an empty response object. The write methods run inside
 * execAndHandleExceptions, which maps exceptions to SendResult types. The caller can then choose
 * between a backoff retry and manual handling. createJob also writes the server-assigned id back
 * into the job it was given.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.obvobex.info.repository.internal.DuplicateResponseException
import info.obvobex.apirepository.model.ApiJob
import info.obvobex.apirepository.model.SendResult
import info.obvobex.apirepository.toMap
import java.io.IOException
import timber.log.Timber

class ApiJobsRepository(val httpClient: HttpClient, val gson: Gson) : info.obvobex.apirepository.ApiJobsRepository {

    /**
     * Fetches jobs "assigned to me" from API.
     */
    override suspend fun fetchJobsAssignedToMe(changedDate: Long): List<ApiJob>? {
        var params = ""

        // changedDate is in milliseconds and the server gets whole seconds, so 5500 becomes
        // changed_since=5. Zero or a negative value sends no filter.
        if (changedDate > 0) {
            params = "&changed_since=" + changedDate / 1000
        }

        try {
            // The filter is appended to the command, giving for example
            // "cmd=getAssignedToMe&customStatuses=1&changed_since=5".
            val getResponse = httpClient.getWithLoginRetry(ENDPOINT, "$COMMAND_JOBS_BY_USER$params")
            val jobsResponse = gson.fromJson(getResponse, JobsResponse::class.java)
            return jobsResponse.data

        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: JsonParseException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Null here means the fetch failed, as distinct from a successful empty list.
        return null
    }

    /**
     * Fetches job with [id] from API.
     */
    override fun fetchById(id: Long): ApiJob? {
        try {
            // The command ends in "id=", so the numeric id is appended directly.
            val getResponse = httpClient.getWithLoginRetry(ENDPOINT, "$COMMAND_JOB_BY_ID$id")
            return gson.fromJson(getResponse, JobByIdResponse::class.java).data

        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Updates existing [job] on API;
     */
    override fun updateJob(job: ApiJob): SendResult {
        return execAndHandleExceptions {
            val id = job.id
            // A job without an id cannot be addressed, and retrying cannot fix that, so it is
            // reported as needing manual handling.
            if (id == null) {
                return@execAndHandleExceptions SendResult(SendResult.Type.FAIL_MANUAL)
            }

            val postResponse = httpClient.postWithLoginRetry(
                    ENDPOINT,
                    "$COMMAND_UPDATE_JOB$id",
                    job.toMap(true))

            val editJobResponse = gson.fromJson(postResponse, EditJobResponse::class.java)
            // A reply that parses but reports failure is sent back for a backoff retry, carrying
            // the server's error message.
            if (!editJobResponse.success) {
                return@execAndHandleExceptions SendResult(SendResult.Type.FAIL_BACKOFF, editJobResponse.errorMsg)
            }

            // If the reply carries no id, the local id is reported as the API id.
            return@execAndHandleExceptions SendResult(
                    type = SendResult.Type.SUCCESS,
                    apiId = editJobResponse.data.id ?: id
            )
        }
    }

    /**
     * Creates new [job] on API;
     */
    override fun createJob(job: ApiJob): SendResult {
        return execAndHandleExceptions {
            val postResponse = httpClient.postWithLoginRetry(ENDPOINT, COMMAND_CREATE_JOB, job.toMap())
            val apiId = gson.fromJson(postResponse, CreateJobResponse::class.java).data.id
            if (apiId == null) {
                return@execAndHandleExceptions SendResult(SendResult.Type.FAIL_MANUAL)
            }

            // This mutates the caller's job, so later updates of the same object can use its
            // server id.
            job.id = apiId

            return@execAndHandleExceptions SendResult(SendResult.Type.SUCCESS, apiId = apiId)
        }
    }

    /**
     * Runs a send block and turns known exceptions into SendResult types. A duplicate response
     * counts as SUCCESS without an apiId, and a not-retryable HTTP error becomes FAIL_MANUAL.
     * Retryable HTTP errors, other IOExceptions and JSON errors become FAIL_BACKOFF, with the
     * message or an empty string. The HTTP cases come before IOException, and any exception not
     * listed propagates.
     */
    private fun execAndHandleExceptions(block: () -> SendResult): SendResult {
        try {
            return block()
        } catch (e: DuplicateResponseException) {
            return SendResult(SendResult.Type.SUCCESS)
        } catch (e: HttpClient.RetryableHttpException) {
            Timber.w(e, "RetryableHttpException")
            return SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: HttpClient.NotRetryableHttpException) {
            Timber.w(e, "NotRetryableHttpException")
            return SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "")
        } catch (e: IOException) {
            Timber.w(e, "IOException")
            return SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: JsonParseException) {
            Timber.w(e, "JsonParseException")
            return SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        }
    }

    /**
     * Fetches job types for current authenticated  user from API.
     *
     * @see [JobTypesResponse]
     */
    fun fetchJobTypes(): JobTypesResponse {
        try {
            // This requests the "type" resource under /api/job.
            val getResponse = httpClient.getWithLoginRetry("$ENDPOINT_JOB_API", PARAM_TYPE, true)
            return gson.fromJson(getResponse, JobTypesResponse::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // The fallback holds null, so callers get an object rather than an exception for network
        // or JSON failures. Any other exception still propagates.
        return JobTypesResponse(null)
    }

    /**
     * Fetches json schema for job custom fields of current authenticated user from API.
     */
    suspend fun fetchPoisJsonSchema(): JobCustomFieldsSchemaResponse {
        try {
            val getResponse =
                httpClient.getWithLoginRetry(ENDPOINT_JOB_API, JOBS_CUSTOM_FIELD_SCHEMA, true)
            return gson.fromJson(getResponse, JobCustomFieldsSchemaResponse::class.java)
        } catch (e: JsonParseException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        // This is the same fallback pattern as fetchJobTypes, with an empty schema response.
        return JobCustomFieldsSchemaResponse(null)
    }

    companion object {
        /**
         * The job commands are passed to this path as query strings. The ones that take an id end
         * in "id=" for direct concatenation.
         */
        private const val ENDPOINT = "/ajax/app/jobs.php"

        private const val COMMAND_JOBS_BY_USER = "cmd=getAssignedToMe&customStatuses=1"
        private const val COMMAND_JOB_BY_ID = "cmd=detail&customStatuses=1&id="
        private const val COMMAND_UPDATE_JOB = "cmd=update&customStatuses=1&id="
        private const val COMMAND_CREATE_JOB = "cmd=create&customStatuses=1"

        private const val ENDPOINT_JOB_API = "/api/job"
        private const val PARAM_TYPE = "type"
        private const val JOBS_CUSTOM_FIELD_SCHEMA = "custom-fields-schema"
    }
}
