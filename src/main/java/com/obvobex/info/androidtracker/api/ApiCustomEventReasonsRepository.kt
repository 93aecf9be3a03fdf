/*
 * Fetches the custom event reasons from the tracker endpoint through the HTTP client's login-retry
 * GET. Gson then parses the reply into a CustomEventsResponse.
 */
package com.obvobex.info.androidtracker.api

import com.google.gson.Gson
import com.obvobex.info.repository.HttpClient
import java.io.IOException
import org.json.JSONException
import com.google.gson.JsonParseException

class ApiCustomEventReasonsRepository(private val httpClient: HttpClient, private val gson: Gson) {

    companion object {
        private const val ENDPOINT = "/ajax/app/tracker.php"
        private const val COMMAND_GET_CUSTOM_EVENT_REASONS = "cmd=getCustomEventReasons"
    }

    /**
     * JSON, parse and I/O failures are printed and swallowed, so callers get a default response
     * instead of an exception.
     */
    fun fetchCustomEvents(): CustomEventsResponse {
        try {
            return gson.fromJson(
                    httpClient.getWithLoginRetry(ENDPOINT, COMMAND_GET_CUSTOM_EVENT_REASONS),
                    CustomEventsResponse::class.java)
        } catch (err: JSONException) {
            err.printStackTrace()
        } catch (err: JsonParseException) {
            err.printStackTrace()
        } catch (err: IOException) {
            err.printStackTrace()
        }
        // Reached only after a caught failure; its data is an empty list.
        return CustomEventsResponse()
    }

}
