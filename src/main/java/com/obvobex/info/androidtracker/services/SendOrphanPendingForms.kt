/*
 * Submits a saved pending form to the backend as a WorkManager job and hands off the upload of its
 * pictures. enqueue creates one network-constrained request per pending form id. doWork loads that
 * form from the database and calls send, which strips unused fields, submits the JSON and receives
 * a map of picture locators. processLocators matches those locators against the form's picture
 * items and passes them to SendOrphanPendingFormPictures, which enqueues one photo job per
 * locator. A duplicate submission counts as success, other errors ask for a retry, and an id with
 * no stored form fails.
 */
package com.obvobex.info.androidtracker.services

import android.content.Context

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CompletedFormRepository
import com.obvobex.info.androidtracker.models.PendingForm
import com.obvobex.info.androidtracker.utils.FormsUtils
import com.obvobex.info.repository.internal.DuplicateResponseException

import info.obvobex.formslib.models.FormItemDAO
import info.obvobex.formslib.models.PictureResponseLocator

import java.util.LinkedList

import org.json.JSONObject

/**
 * Sends a pending form stored in the DB, identified by the worker input data,
 * and enqueues the upload of its pictures.
 */
class SendOrphanPendingForms(
    appContext: Context, workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val db = AppDB.getInstance(applicationContext)
        // A missing id reads as -1 and is looked up like any other id. Only a null result from the
        // lookup ends in failure.
        val id = inputData.getLong(PARAM_PENDING_FORM_ID, -1L)
        val pendingForm: PendingForm? = db.pendingFormDao().getById(id)

        return if (pendingForm != null) {
            if (send(
                    pendingForm.formId,
                    pendingForm.formTitle,
                    pendingForm.timestamp,
                    pendingForm.responses
                )
            ) Result.success() else Result.retry()
        } else Result.failure()
    }

    private fun send(surveyId: Long, name: String, timestamp: Long, response: String): Boolean {
        // The cleaned response is what gets submitted, but processLocators is still given the
        // original response to parse for picture items.
        val safeResponse = CompletedFormRepository.removeUnusedFieldsOfResponse(response)
        return try {
            // Parsing into a JSONObject and serialising it again throws on malformed text. That
            // exception is caught below and turns into a retry.
            val jsonResponse = JSONObject(safeResponse).toString()
            // The empty string and -1 are fixed arguments passed alongside the form's id, title
            // and timestamp. The returned map is keyed by form item id, as fillLocators looks it
            // up.
            val locator = (applicationContext as TrackerApp).api.apiFormsRepository
                .submitCompletedForm(surveyId, name, timestamp, jsonResponse, "", -1L, true)
            processLocators(response, locator, name)
            true
        } catch (e: DuplicateResponseException) {
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // TODO ideally we should notify the error to the user!
            false
        }
    }

    private fun processLocators(
        response: String,
        locators: Map<Long, List<PictureResponseLocator>>,
        formTitle: String
    ) {
        // With an empty map the response isn't parsed and no picture work is enqueued.
        if (locators.isNotEmpty()) {
            val pictureItems = FormsUtils.parseOnlyPictureItemsFromResponse(response)
            val locatorsList = fillLocators(pictureItems, locators)
            SendOrphanPendingFormPictures.execute(applicationContext, locatorsList, formTitle)
        }
    }

    private fun fillLocators(
        uriItems: List<FormItemDAO>,
        pictureResponseLocators: Map<Long, List<PictureResponseLocator>>
    ): LinkedList<PictureResponseLocator> {
        val dest = LinkedList<PictureResponseLocator>()
        for (uriItem in uriItems) {
            // Items with no entry in the map get an empty list and are skipped. For example,
            // picture items with ids 3 and 5 and a map holding only key 3 yield a single locator.
            val pictures = pictureResponseLocators.getOrElse(uriItem.id) { listOf() }
            val pictureLocator = pictures.firstOrNull()
            val uri = uriItem.responseDisplay
            if (pictureLocator != null && uri != null && uri.isNotEmpty()) {
                // The locator is changed in place so that its uri, which the photo work reads,
                // carries the field's response display value.
                pictureLocator.uri = uri
                dest.add(pictureLocator) // only the first locator of each field is used
            }
        }
        return dest
    }

    companion object {
        private const val PARAM_PENDING_FORM_ID = "pendingFormID"
        /**
         * Each id gets its own request with no unique work name, so enqueueing the same id twice
         * schedules two sends.
         */
        fun enqueue(context: Context, pendingFormsWithJob: List<Long>) {
            for (pendingFormId in pendingFormsWithJob) {
                val data: Data = Data.Builder()
                    .putLong(PARAM_PENDING_FORM_ID, pendingFormId)
                    .build()
                val sendFormRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(SendOrphanPendingForms::class.java)
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        )
                        .setInputData(data)
                        .build()
                WorkManager.getInstance(context).enqueue(sendFormRequest)
            }
        }
    }
}
