/*
 * Uploads locally stored completed forms and keeps their retry bookkeeping in step with each
 * outcome. submit decides whether a form may go now, stamps the send time on its retry entry and
 * calls send. On success it marks the tracker event OK and clears the pending form, its retry
 * entry and the job-linked completed records. On failure it marks the event as an error and
 * schedules a backoff or a manual retry. send strips two fields from the response JSON, adds the
 * POI id, posts it through the forms API, maps each expected exception to a SendResult type and
 * saves any returned picture locators.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.api.StsaApi
import com.obvobex.info.androidtracker.models.CompletedForm
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.androidtracker.utils.FormsUtils
import com.obvobex.info.repository.HttpClient
import com.obvobex.info.repository.internal.DuplicateResponseException
import info.obvobex.apirepository.model.SendResult
import info.obvobex.formslib.models.FormItemDAO
import info.obvobex.formslib.models.PictureResponseLocator
import java.io.IOException
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CompletedFormRepository(
    private val formsDB: FormsDB,
    private val pendingFormDao: PendingFormDao,
    private val trackerDB: TrackerDB,
    private val api: StsaApi,
    private val retryEntityDao: RetryEntityDao
) {

    companion object {
        /**
         * Parses the response, removes "responseDisplay" and "photosInfo" from every responseStack
         * entry and re-serialises it; if the JSON is malformed or has no responseStack array, the
         * original string is returned unchanged.
         */
        internal fun removeUnusedFieldsOfResponse(response: String): String {
            try {
                val jsonResponse = JSONObject(response)
                val responseStack: JSONArray = jsonResponse.getJSONArray("responseStack")

                for (i in 0 until responseStack.length()) {
                    val responseStackJSONObject: JSONObject = responseStack.getJSONObject(i)
                    responseStackJSONObject.remove("responseDisplay")
                    responseStackJSONObject.remove("photosInfo")
                }

                return jsonResponse.toString()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            return response
        }
    }

    fun formsWithJob() = formsDB.formsWithJob()

    fun formsWithCheckinsOrCustomEvent() = formsDB.formsWithCheckInOrCustomEvent()

    fun allInDb() = formsDB.allPending()

    private fun setToBackoff(formId: Long, state: RetryState) {
        retryEntityDao.insert(
            state.backoff().toRetryEntry(
                RetryEntity.Type.FORM,
                formId
            )
        )
    }

    fun setToManualRetry(formId: Long, state: RetryState) {
        retryEntityDao.insert(
            state.manualRetry().toRetryEntry(
                RetryEntity.Type.FORM,
                formId
            )
        )
    }

    /**
     * Uses update rather than insert, so it changes the stored retry entry for this form instead
     * of adding one.
     */
    private fun markSendTime(formId: Long, state: RetryState) {
        retryEntityDao.update(
            state.markSendTime().toRetryEntry(
                RetryEntity.Type.FORM,
                formId
            )
        )
    }

    private fun isFromJob(completedForm: CompletedForm): Boolean{
        return completedForm.jobLocalId != -1L
    }

    private fun isJobSynced(completedForm: CompletedForm): Boolean {
        return completedForm.jobId != -1L
    }

    /**
     * Job ids below 1_000_000_000 count as non-recurrent, so 999_999_999 is sent while
     * 1_000_000_000 is held back.
     */
    private fun isNotRecurrentJob(completedForm: CompletedForm): Boolean {
        return completedForm.jobId < 1_000_000_000L
    }

    /**
     * Forms that belong to a job are only sent once the job is synced with the server
     * and is not a recurrent job; all other forms are sent right away.
     */
    fun submit(completedForm: CompletedForm, retryState: RetryState) {
        // Example: jobLocalId -1 sends whatever the jobId is; jobLocalId 5 with jobId -1 is held,
        // and then nothing is written, so the retry state stays as it was.
        val shouldSend = !isFromJob(completedForm) || (isJobSynced(completedForm) && isNotRecurrentJob(completedForm))
        ATLog.d("FORMS", "SEND form=(${completedForm.id}, ${completedForm.name}) shouldSend: $shouldSend", true)
        Log.d("SEND form=(${completedForm.id}, ${completedForm.name}) shouldSend: $shouldSend")
        if (shouldSend) {
            // Recorded before the network call, so the attempt time is stored even if the send
            // then fails.
            markSendTime(completedForm.id, retryState)

            val result: SendResult = send(completedForm)
            ATLog.d("FORMS", "SEND form=(${completedForm.id}, ${completedForm.name}) SendResultType: ${result.type}", true)
            when (result.type) {
                // Cleanup order: event status first, then the pending form, its retry entry, and
                // the job's completed records keyed by jobLocalId and surveyID.
                SendResult.Type.SUCCESS -> {
                    trackerDB.historyEventRepository.updateTrackerEventStatus(
                        completedForm.eventId,
                        RetryState.Status.OK
                    )
                    formsDB.deletePendingForm(completedForm.id)
                    retryEntityDao.delete(RetryEntity.Type.FORM, completedForm.id)
                    pendingFormDao.deleteCompletedForJob(completedForm.jobLocalId, completedForm.surveyID)
                }
                SendResult.Type.FAIL_BACKOFF -> {
                    updateFormEventToError(completedForm.eventId, result.message)
                    setToBackoff(completedForm.id, retryState)
                }
                SendResult.Type.FAIL_MANUAL -> {
                    updateFormEventToError(completedForm.eventId, result.message)
                    setToManualRetry(completedForm.id, retryState)
                }
                else -> {}
            }
        }
    }

    /**
     * Retryable HTTP, IO and JSON errors map to FAIL_BACKOFF, non-retryable HTTP errors to
     * FAIL_MANUAL, and a duplicate to SUCCESS; any other exception reaches the caller.
     */
    fun send(completedForm: CompletedForm): SendResult {
        val strippedResponse = removeUnusedFieldsOfResponse(completedForm.response)
        val responseJson: String = FormsUtils.addPoiIdToResponse(strippedResponse, completedForm.poiId)

        ATLog.d("FORMS", "SEND form=(${completedForm.id}, ${completedForm.name}) responseJson: $responseJson}", true)
        Log.d("SEND form=(${completedForm.id}, ${completedForm.name}) responseJson: $responseJson}")
        return try {
            val locators: Map<Long, List<PictureResponseLocator>> =
                api.apiFormsRepository.submitCompletedForm(
                    surveyID = completedForm.surveyID,
                    name = completedForm.name,
                    timestamp = completedForm.timestamp,
                    jsonStr = responseJson,
                    guid = completedForm.guid,
                    jobId = completedForm.jobId)

            ATLog.d("FORMS", "SEND form=(${completedForm.id}, ${completedForm.name}) send response: $locators", true)
            // Passes the original response, not the stripped copy, so picture items are parsed
            // from the full JSON; surveyID goes in as formId and the form's own id as
            // formResponseId.
            processLocators(completedForm.surveyID, completedForm.id, completedForm.response, locators)

            SendResult(SendResult.Type.SUCCESS)
        } catch (e: DuplicateResponseException) {
            // A duplicate counts as success, so submit still clears the pending form and its retry
            // entry and the form is not sent again.
            SendResult(SendResult.Type.SUCCESS)
        } catch (e: HttpClient.RetryableHttpException) {
            e.printStackTrace()
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: HttpClient.NotRetryableHttpException) {
            e.printStackTrace()
            SendResult(SendResult.Type.FAIL_MANUAL, e.message ?: "")
        } catch (e: IOException) {
            e.printStackTrace()
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        } catch (e: JSONException) {
            e.printStackTrace()
            SendResult(SendResult.Type.FAIL_BACKOFF, e.message ?: "")
        }
    }

    private fun updateFormEventToError(eventId: Long, message: String) {
        trackerDB.historyEventRepository.updateTrackerEventStatus(
            eventId,
            RetryState.Status.ERROR,
            message
        )
    }

    private fun processLocators(
        formId: Long,
        formResponseId: Long,
        response: String,
        locators: Map<Long, List<PictureResponseLocator>>
    ) {
        // An empty locator map stores nothing and skips parsing the response.
        if (locators.isNotEmpty()) {
            val pictureItems: List<FormItemDAO> = FormsUtils.parseOnlyPictureItemsFromResponse(response)
            val pictureLocators: List<PictureResponseLocator> = FormsUtils.fillPictureResponseLocators(pictureItems, locators)

            formsDB.addManyPictureResponseLocators(pictureLocators, formResponseId, formId)
        }
    }

    /**
     * Reads the form's retry entry from the DAO and converts it to a RetryState.
     */
    fun getFormRetryState(id: Long) = retryEntityDao.get(RetryEntity.Type.FORM, id).toRetryState()
}
