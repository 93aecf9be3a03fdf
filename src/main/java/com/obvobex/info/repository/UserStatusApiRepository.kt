package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvobex.info.repository.internal.UserStatusListResponse
import com.obvobex.info.repository.internal.UserStatusRecordResponse
import com.obvobex.info.repository.internal.UserStatusResponse
import com.obvobex.info.repository.model.ApiUserStatus
import com.obvobex.info.repository.model.ApiUserStatusRecord
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Repository to access user status resource using [HttpClient].
 */
@Repository
class UserStatusApiRepository(
    private val httpClient: HttpClient,
    private val gson: Gson
) {

    companion object {

        const val PARAMS_SIZE_1 = "page_size=1"

        /**
         * URL path to access user statuses.
         */
        const val URL_USER_STATUS = "/api/tracker/user/status"

        /**
         * URL path to read and update the current user's status records.
         */
        const val ENDPOINT_UPDATE_USER_STATUS = "/api/tracker/user/me/status/record"
    }

    /**
     * Gets the user status resource for specific [id].
     *
     * @param id the user status id.
     * @return the loaded user status or null when something went wrong.
     */
    suspend fun getUserStatus(id: Long): ApiUserStatus? = withContext(Dispatchers.IO) {
        // The blocking HTTP call and parsing run on Dispatchers.IO, so callers may invoke this
        // from the main thread.
        return@withContext try {
            val userStatusJson = httpClient.getWithLoginRetry(URL_USER_STATUS, id.toString(), true)
            val response = gson.fromJson(userStatusJson, UserStatusResponse::class.java)
            if (response.success) {
                return@withContext response.data
            } else {
                // A response that parses but has success false is logged and turned into null
                // rather than thrown.
                Timber.w("Downloading user status is not successful errorMsg=${response.errorMsg}")
                null
            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to download user status $id")
            null
        } catch (jse: JsonSyntaxException) {
            Timber.w(jse, "Failed to parse response")
            null
        }
    }


    /**
     * Gets user statuses resources.
     *
     * @return a list response containing metadata and list of user statuses or null when something went wrong.
     */
    suspend fun getUserStatuses(): UserStatusListResponse? = withContext(Dispatchers.IO) {
        return@withContext try {
            val response = httpClient.getWithLoginRetry(URL_USER_STATUS)
            val result = gson.fromJson(response, UserStatusListResponse::class.java)
            if (result.success) {
                result
            } else {
                Timber.w("Downloading  user statuses is not successful errorMsg=${result.errorMsg}")
                null
            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to download user statuses")
            null
        } catch (jse: JsonSyntaxException) {
            Timber.w(jse, "Failed to parse response")
            null
        }
    }

    /**
     * Change the user status.
     *
     * @param id the user status id.
     * @param prevId the previous user status id to prev_state_id parameter.
     * @param timestamp the user status change timestamp in milliseconds, sent in seconds as timestamp parameter.
     *
     * @return true if user status change was successful, otherwise false.
     *
     */
    suspend fun updateUserStatus(id: Long, prevId: Long, timestamp: Long): Boolean = withContext(Dispatchers.IO) {
        // Network, parse and server-side failures all collapse to false. Exceptions other than
        // IOException and JsonSyntaxException still propagate to the caller.
        return@withContext try {
            // The timestamp is sent in whole seconds, truncated toward zero, so 90500 ms becomes
            // "90" and sub-second precision is lost.
            val response = httpClient.postWithLoginRetry(
                ENDPOINT_UPDATE_USER_STATUS, values = mapOf(
                    "new_state_id" to id.toString(),
                    "prev_state_id" to prevId.toString(),
                    "timestamp" to (timestamp / 1000).toString()
                )
            )
            // Only the success flag of the reply is read. Any data in it is ignored.
            val result = gson.fromJson(response, UserStatusResponse::class.java)
            if (result.success) {
                true
            } else {
                Timber.w("Updating user status is not successful errorMsg=${result.errorMsg}")
                false
            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to update user status $id")
            false
        } catch (jse: JsonSyntaxException) {
            Timber.w(jse, "Failed to parse response")
            false
        }
    }


    /**
     * Download current user status from user status api.
     *
     * @return the loaded user status record or null when something went wrong.
     */
    suspend fun fetchCurrentUserStatus(): ApiUserStatusRecord? = withContext(Dispatchers.IO) {
        return@withContext try {
            // PARAMS_SIZE_1 asks the server for a single record, and only the first element of
            // data is used. The result is null when data is null or empty.
            val userStatusRecordJson = httpClient.getWithLoginRetry(ENDPOINT_UPDATE_USER_STATUS, PARAMS_SIZE_1)
            val response = gson.fromJson(userStatusRecordJson, UserStatusRecordResponse::class.java)
            if (response.success) {
                // A successful response with no records gives null, the same as a failure, so
                // callers cannot tell the two apart.
                response.data?.firstOrNull()
            } else {
                Timber.w("Downloading current user status is not successful errorMsg=${response.errorMsg}")
                null
            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to download current user status")
            null
        } catch (jse: JsonSyntaxException) {
            Timber.w(jse, "Failed to parse response")
            null
        }
    }
}
