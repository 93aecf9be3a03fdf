/*
 * Reads the user list from the app users endpoint and uploads a user picture to the users
 * endpoint. Both calls go through the HTTP client's login-retry methods, and Gson turns each reply
 * into a typed response.
 */
package com.obvobex.info.androidtracker.api

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvobex.info.repository.HttpClient
import info.obvobex.lib.auth.StsaApiResponse
import java.io.IOException
import org.json.JSONException

class ApiUsersRepository(private val httpClient: HttpClient, private val gson: Gson) {

    companion object {
        private const val ENDPOINT_USERS_APP = "/ajax/app/users.php"
        private const val ENDPOINT_USERS     = "/ajax/users.php"

        private const val COMMAND_UPDATE = "cmd=update"
        private const val COMMAND_GET = "cmd=get"
    }

    /**
     * Syntax, JSON and I/O errors are printed and replaced by a default UsersResponse, so those
     * errors never reach the caller.
     */
    fun fetchUsers(): UsersResponse {
        try {
            return gson.fromJson(
                httpClient.getWithLoginRetry(
                    endpoint = ENDPOINT_USERS_APP,
                    params = COMMAND_GET),
                UsersResponse::class.java)
        } catch (err: JsonSyntaxException) {
            err.printStackTrace()
        } catch (err: JSONException) {
            err.printStackTrace()
        } catch (err: IOException) {
            err.printStackTrace()
        }
        return UsersResponse()
    }

    /**
     * The user id goes into the command query string and the encoded image is posted as the
     * "picture" field; on failure the caller gets a default StsaApiResponse.
     */
    fun uploadUserPhoto(userId: Long, encodedImage: String): StsaApiResponse {
        try {
            return gson.fromJson(
                httpClient.postWithLoginRetry(
                    ENDPOINT_USERS,
                    "$COMMAND_UPDATE&id=$userId",
                    mapOf("picture" to encodedImage)
                ),
                StsaApiResponse::class.java)
        } catch (err: JsonSyntaxException) {
            err.printStackTrace()
        } catch (err: JSONException) {
            err.printStackTrace()
        } catch (err: IOException) {
            err.printStackTrace()
        }
        return StsaApiResponse()
    }
}
