package com.obvobex.info.androidtracker.api

import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.utils.FormsUtils
import com.obvobex.info.repository.HttpClient
import com.obvobex.info.repository.ServerContainer
import com.obvobex.info.repository.internal.DuplicateResponseException
import info.obvobex.formslib.models.FormSummary
import info.obvobex.formslib.models.PictureResponseLocator
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * Talks to the forms and form-responses endpoints. Every request goes through the client's
 * login-retry calls.
 */
class ApiFormsRepository(val server: ServerContainer,
                        private val httpClient: HttpClient,
                        val gson: Gson,
                        private val userAgent: String) {

    companion object {
        private const val FORMS_ENDPOINT = "/ajax/surveys.php"
        private const val RESPONSES_ENDPOINT = "/ajax/surveyResponses.php"

        private const val COMMAND_LIST = "cmd=list&send_to_contact_qt=1"
        private const val COMMAND_RESPOND = "cmd=respond"
        private const val COMMAND_RESEND_RESPONSE = "cmd=resend"
        private const val COMMAND_UPLOAD_PHOTO = "cmd=uploadPhoto"
    }

    /**
     * Fetches the forms of the current user, together with the ids of all available forms.
     *
     * @param formsChangedDate will be >= 0, if >0 it only returns surveys that have changed since this date
     *
     * @return a successful [FormsListResponse] with the available ids and the [FormSummary] objects,
     * or an unsuccessful one if the server did not report success or the response could not be parsed.
     *
     * @throws IOException if the device is offline or some other error occurred with the HTTP request
     */
    @Throws(IOException::class)
    fun fetchForms(formsChangedDate: Long): FormsListResponse {
        // Example: formsChangedDate 1700 gives "cmd=list&send_to_contact_qt=1&changed_since=1700",
        // while 0 sends the plain list command.
        val cmd = COMMAND_LIST + if (formsChangedDate > 0) "&changed_since=$formsChangedDate" else ""

        val responseStr = httpClient.getWithLoginRetry(FORMS_ENDPOINT, cmd)
        try {
            val resp = JSONObject(responseStr)
            // A missing or false success flag falls through to the default unsuccessful response.
            if (resp.optBoolean("success")) {
                val availableSurveyStr = resp.getJSONArray("availableSurveyIds")
                val ids = gson.fromJson<List<Long>>(availableSurveyStr.toString(), buildArrayListType<Long>())
                // Summaries are parsed from the whole response string, not from the ids array.
                val formSummaries = FormSummary.fromJsonSummarized(responseStr)
                return FormsListResponse(true, ids, formSummaries)
            }
        }
        catch (err: JSONException) {
            err.printStackTrace()
        }
        return FormsListResponse()
    }

    /**
     * Sends a completed form to the server
     *
     * @param surveyID the server based survey id
     * @param name the name of the survey as displayed .e.g "Survey Name #36368"
     * @param timestamp the time at the moment the response is completed
     * @param jsonStr the formatted JSONObject as a String of data
     * @param guid JobId GUID. This can be an empty string.
     *
     * @return a Map<PictureLocatorIndex, List<PictureLocators>> built from the server response,
     * or an empty Map if there was no response.
     *
     * @throws DuplicateResponseException if the server reports a duplicate response
     * @throws IOException if the device is offline or some other error occurred with the HTTP request
     */
    @Throws(DuplicateResponseException::class, IOException::class, JSONException::class)
    fun submitCompletedForm(
        surveyID: Long,
        name: String,
        timestamp: Long,
        jsonStr: String,
        guid: String,
        jobId: Long,
        isResend: Boolean = false): Map<Long, List<PictureResponseLocator>> {
        val params = mutableMapOf<String, String>(
            "id" to surveyID.toString(),
            "json" to jsonStr,
            "check_in_guid" to guid,
            "app_version" to userAgent
        )
        // -1 means there is no job, so job_id is left out of the request.
        if (jobId != -1L) {
            params["job_id"] = jobId.toString()
        }
        // A resend uses the same endpoint and parameters; only the command differs.
        val cmd = if (isResend) COMMAND_RESEND_RESPONSE else COMMAND_RESPOND
        val res = httpClient.postWithLoginRetry(RESPONSES_ENDPOINT, cmd, params)
        return if (res != null) {
            val responseBodyJSON = JSONObject(res)
            val errorMsg = responseBodyJSON.optString("errorMsg")
            // This is a case-insensitive match. A duplicate becomes an exception rather than a
            // locator map, so callers can tell it apart from a normal result.
            if (errorMsg.equals("duplicate response", true)) {
                throw DuplicateResponseException()
            }
            val pictureResponseLocatorsArray = responseBodyJSON.optJSONArray("pictureResponseLocators")
            // If pictureResponseLocators is missing, optJSONArray passes null on to the mapping.
            FormsUtils.mapOfPictureRespondLocators(name, timestamp, pictureResponseLocatorsArray)
        }
        else mapOf()
    }

    /**
     * @param locatorId is the 'id' returned from [submitCompletedForm]
     * @param formId null if the form id should not be sent
     *
     * @return If the server returned a response; false if there is no photo to send.
     *
     * @throws IOException if the device is offline or some other error occurred with the HTTP request
     */
    @Throws(IOException::class, HttpClient.RetryableHttpException::class, HttpClient.NotRetryableHttpException::class)
    fun submitFormPhoto(locatorId: String, encodedPhoto: String?, formId: Long?): Boolean {
        // With no photo nothing is sent, and the result is false.
        if (encodedPhoto == null) {
            return false
        }
        // form_id is sent only when a form id was given.
        val photoParams = if (formId != null) {
            mapOf(
                "response_id" to locatorId,
                "form_id" to formId.toString(),
                "photo" to encodedPhoto
            )
        } else {
            mapOf(
                "response_id" to locatorId,
                "photo" to encodedPhoto
            )
        }

        try {
            val res = httpClient.postWithLoginRetry(RESPONSES_ENDPOINT, COMMAND_UPLOAD_PHOTO, photoParams, true)
            // A null body from the client counts as no response.
            return res != null
        } catch (err: IOException) {
            // The failure is logged with the locator id and rethrown, so the caller still sees it.
            Log.w("Failed to send form image pid=$locatorId", err)
            throw err
        }
    }
}
