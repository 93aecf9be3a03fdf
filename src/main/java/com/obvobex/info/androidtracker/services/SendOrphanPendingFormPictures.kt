/*
 * Uploads one photo of an already-submitted form as a WorkManager job and records the outcome on
 * the matching history event. execute enqueues one network-constrained request per picture
 * locator, packing its id, uri, path and timestamp, plus the form title, into the input data.
 * doWork reads these back and calls sendFormPhoto, which encodes the image at the uri and submits
 * it. A success marks the nearest pending photo event for the title as uploaded. An error marks
 * that event with a localized message and asks WorkManager to retry.
 */
package com.obvobex.info.androidtracker.services

import android.content.Context
import android.net.Uri

import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB

import info.obvobex.formslib.models.PictureResponseLocator
import info.obvobex.formslib.utils.getEncodedBitmap

class SendOrphanPendingFormPictures(
    appContext: Context, workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    /**
     * Keeps a successful upload apart from a failure, whose message becomes the history event's
     * error text.
     */
    sealed class SendPhotoResult {
        object Success : SendPhotoResult()
        data class Error(val message: String) : SendPhotoResult()
    }

    override fun doWork(): Result {
        val locatorID = inputData.getString(PARAM_LOCATOR_ID)
        val uri = inputData.getString(PARAM_URI)
        val path = inputData.getString(PARAM_PATH)
        val formTitle = inputData.getString(PARAM_FORM_TITLE)
        // A missing timestamp reads as 0 and is passed unchanged to the history lookup.
        val formTimestamp = inputData.getLong(PARAM_FORM_TIMESTAMP, 0)
        // Without a locator id or uri the upload can't be rebuilt, so the work ends as a permanent
        // failure instead of retrying.
        return if (locatorID != null && uri != null) {
            val result = sendFormPhoto(locatorID, uri, path)
            if (result is SendPhotoResult.Success) {
                // History updates are skipped when no title was supplied, but the upload result
                // still decides between success and retry.
                if (formTitle != null) updatePhotoEventStatusToUploaded(formTitle, formTimestamp)
                Result.success()
            } else {
                if (formTitle != null && result is SendPhotoResult.Error)
                    updatePhotoEventStatusToError(formTitle, formTimestamp, result.message)
                // Every error, including an image that can't be encoded, leads to a retry, so
                // WorkManager runs the same photo again under its backoff policy.
                Result.retry()
            }
        } else Result.failure()
    }

    /**
     * The third argument, 0, is the status written after an upload. The error path writes 1
     * together with a message.
     */
    private fun updatePhotoEventStatusToUploaded(formTitle: String, formTimestamp: Long) {
        applicationContext.trackerDB
            .historyEventRepository
            .updateNearestPendingFormPhotoEventByTitle(formTitle, formTimestamp, 0)
    }

    private fun updatePhotoEventStatusToError(
        formTitle: String,
        formTimestamp: Long,
        message: String
    ) {
        applicationContext.trackerDB
            .historyEventRepository
            .updateNearestPendingFormPhotoEventByTitle(
                formTitle,
                formTimestamp,
                1,
                applicationContext.getString(R.string.error_while_sending_photo, message)
            )
    }

    private fun sendFormPhoto(
        locatorID: String,
        uri: String,
        path: String?
    ): SendPhotoResult {
        val api = (applicationContext as TrackerApp).api

        // The uri string is parsed for the image and also passed as a second argument. A null
        // encoding returns an error before any network call is made.
        val encoded: String = getEncodedBitmap(applicationContext, Uri.parse(uri), uri)
            ?: return SendPhotoResult.Error("Photo couldn't be found (null encoding)")
        return try {
            if (api.apiFormsRepository.submitFormPhoto(locatorID, encoded, null)) {
                SendPhotoResult.Success
            } else {
                SendPhotoResult.Error("Response was null")
            }
        } catch (e: Exception) {
            // When the exception has no message, its whole stack trace becomes the error text
            // stored on the history event.
            e.printStackTrace()
            // TODO ideally we should notify the error to the user!
            SendPhotoResult.Error(e.message ?: e.stackTraceToString())
        }
    }

    companion object {
        private const val PARAM_LOCATOR_ID = "id"
        private const val PARAM_URI = "uri"
        private const val PARAM_PATH = "path"
        private const val PARAM_FORM_TITLE = "form_title"
        private const val PARAM_FORM_TIMESTAMP = "form_timestamp"
        fun execute(
            context: Context,
            pictureResponseLocators: List<PictureResponseLocator>,
            formTitle: String
        ) {
            // Each locator becomes its own independent request, so one failing photo retries alone
            // without holding back the others. An empty list enqueues nothing.
            for (locator in pictureResponseLocators) {
                val data: Data = Data.Builder()
                    .putString(PARAM_LOCATOR_ID, locator.pid)
                    .putString(PARAM_URI, locator.uri)
                    .putString(PARAM_PATH, locator.path)
                    .putString(PARAM_FORM_TITLE, formTitle)
                    .putLong(PARAM_FORM_TIMESTAMP, locator.timestamp)
                    .build()
                val sendPhotoRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(SendOrphanPendingFormPictures::class.java)
                        .setConstraints(
                            Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()
                        )
                        .setInputData(data)
                        .build()
                WorkManager.getInstance(context).enqueue(sendPhotoRequest)
            }
        }
    }
}
