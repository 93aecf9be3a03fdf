/*
 * Uploads the data the tracker has queued on the device and records each outcome on the matching
 * history event. That data is user status changes, points of interest and their groups, GPS
 * locations, check-in photos, completed forms, jobs, and form and POI pictures. A JobIntentService
 * runs onHandleWork on a worker thread, builds the upload repositories, checks network and
 * credentials, then calls the send steps in a fixed order so that POIs reach the server before the
 * jobs, forms and images that point at them. Locations are read from the local location database
 * in batches of 500, filtered against the last sent location (kept in memory and in shared
 * preferences) and posted one by one, pausing longer after each failure. The companion object is
 * the producing side: it serializes new locations into that database with their tracker events,
 * and applies the device name and reporting schedule returned by the server.
 */
package com.obvobex.info.androidtracker.tracking

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.UserStatusRepository
import com.obvobex.info.androidtracker.api.StsaApi
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.ReportingStatusRepository
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CompletedFormRepository
import com.obvobex.info.androidtracker.db.FormPictureInfoRepository
import com.obvobex.info.androidtracker.db.FormsDB
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.JobsDao
import com.obvobex.info.androidtracker.db.PendingFormDao
import com.obvobex.info.androidtracker.db.PictureLocator
import com.obvobex.info.androidtracker.db.PoiImageDao
import com.obvobex.info.androidtracker.db.RetryEntityDao
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.db.SyncStatus
import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.db.UploadJobsRepository
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.CompletedForm
import com.obvobex.info.androidtracker.models.DBLocation
import com.obvobex.info.androidtracker.models.DeviceInfo
import com.obvobex.info.androidtracker.models.ImageProps
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.models.TrackingSchedule
import com.obvobex.info.androidtracker.poi.PoisJsonSchemaRepository
import com.obvobex.info.androidtracker.poi.UploadPoiReposiotry
import com.obvobex.info.androidtracker.tracking.db.locationDB
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.androidtracker.utils.NetworkUtils
import com.obvobex.info.repository.ApiJobsRepository
import com.obvobex.info.repository.HttpClient
import info.obvobex.apirepository.model.SendResult
import info.obvobex.formslib.utils.getEncodedBitmap
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.first
import org.jetbrains.anko.db.transaction
import org.json.JSONException
import org.json.JSONObject
import info.obvobex.formslib.models.PictureResponseLocator
import info.obvobex.locationrepository.PlainLocation
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

/**
 * Each onHandleWork call is one sync pass; the lateinit repositories below are assigned at its
 * start, so every send method must run after that setup.
 */
class LocationSender : JobIntentService() {
    private lateinit var userStatusRepository: UserStatusRepository
    private lateinit var sharedPrefs: SharedPreferences

    /**
     * Builder and manager are only set during a pass; cancelNotification checks the manager for
     * null because onDestroy calls it too.
     */
    private var mNotificationBuilder: NotificationCompat.Builder? = null
    private var mNotificationManager: NotificationManager? = null

    private lateinit var completedFormRepository: CompletedFormRepository
    private lateinit var uploadPoiRepository : UploadPoiReposiotry
    private lateinit var uploadJobsRepository : UploadJobsRepository
    private lateinit var app: TrackerApp

    /**
     * Outcome of one report call: SUCCESS when the reply contains ok, ERROR when no reply came
     * back at all, FAILURE for any other reply. Only ERROR with a live network triggers the failed
     * broadcast.
     */
    enum class LocationSendResult {
        SUCCESS,
        FAILURE,
        ERROR
    }

    override fun onHandleWork(intent: Intent) {
        // Both must be set before any send step: the last sent location is read and written
        // through sharedPrefs, and sendLocation relies on app.
        sharedPrefs = this.getSharedPreferences(this.packageName, MODE_PRIVATE)
        mNotificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        app = this.applicationContext as TrackerApp

        // for poi images and poi sending
        val db = AppDB.getInstance(this)
        // POI repositories come from a PoiModule built on the application context.
        val poiModule = PoiModule(app)
        val trackerDB: TrackerDB = this.trackerDB

        val poiRepository: LibraryPoiRepository = poiModule.poiRepository
        val poiGroupRepository: LibraryPoiGroupRepository = poiModule.poiGroupRepository

        val poiImageDao: PoiImageDao = db.poiImageDao()
        val poiImageRetryDao: RetryEntityDao = db.retryEntityDao()
        val trackerEventRepository: HistoryEventRepository = this.trackerDB.historyEventRepository
        val api: StsaApi = app.api
        val poisJsonSchemaRepository: PoisJsonSchemaRepository = app.api.poisJsonSchemaRepository

        uploadPoiRepository = UploadPoiReposiotry(
            trackerDB,
            poiRepository,
            poiGroupRepository,
            poiImageDao,
            poiImageRetryDao,
            trackerEventRepository,
            api,
            poisJsonSchemaRepository
        )

        // for completed form sending
        val formsDB: FormsDB = this.formsDB
        val pendingFormDao: PendingFormDao = db.pendingFormDao()
        val trackerDBCompletedForm: TrackerDB = this.trackerDB
        val formsApi: StsaApi = app.api
        val retryDaoCompletedForm: RetryEntityDao = db.retryEntityDao()

        completedFormRepository = CompletedFormRepository(
            formsDB,
            pendingFormDao,
            trackerDBCompletedForm,
            formsApi,
            retryDaoCompletedForm
        )

        // for jobs sending
        val jobsDao: JobsDao = db.jobsDao()
        val retryDaoJobs: RetryEntityDao = db.retryEntityDao()
        val jobsApiRepository: ApiJobsRepository = app.api.jobsRepository

        uploadJobsRepository = UploadJobsRepository(
            jobsDao,
            retryDaoJobs,
            jobsApiRepository,
            app
        )

        // for user status records
        val userStatusApi = app.api.userStatusApiRepository;
        val userStatusDao = db.userStatusDao();
        val userStatusRecordDao = db.userStatusRecordDao();
        val userStatusLocalRepository = app.preferences;
        userStatusRepository = UserStatusRepository(userStatusApi, userStatusDao, userStatusRecordDao, userStatusLocalRepository)

        // Without a network nothing is attempted; the UI is only told the device is offline, and
        // queued data waits for the next pass.
        if (!NetworkUtils.isNetworkConnected(applicationContext)) {
            broadcastNotConnected()
            Log.v("LOCATION-SENDER No network connection, skipping sending", persist = true)
        } else {
            // The order below matters because sendPendingPoisAndGroups writes server POI ids into
            // check-ins, jobs and completed forms, while sendJobs and sendPicturesOfPois skip
            // records whose POI has no server id yet. Sending POIs first lets dependent items go
            // out in the same pass.
            val validCredentials = app.userCredentialsRepository.validCredentials()
            if (validCredentials) {
                createChannel()
                startNotificationBuilder()
                Log.v("LOCATION-SENDER Running data sync", persist = true)
                sendPendingUserStatusRecords()
                sendPendingPoisAndGroups()
                sendLocations()
                sendCheckInAndCustomEventPhotos()
                sendCheckInAndCustomEventForms()
                sendJobs()
                sendFormsWithJob()
                sendPicturesOfPois()
                sendPicturesOfForms()
                Log.v("LOCATION-SENDER Data sync finished", persist = true)
                cancelNotification()
            } else {
                // Without valid credentials only locations are reported; every other queue stays
                // as it is for a later pass.
                Log.w("No valid credentials, only sending locations...", persist = true)
                createChannel()
                startNotificationBuilder()
                sendLocations()
                Log.v("LOCATION-SENDER Data sync finished", persist = true)
                cancelNotification()
            }
        }
    }

    /**
     * Takes the first list the repository's flow emits and uploads each record in order, blocking
     * this worker thread for every call. Success sets the record status to 0 and its history event
     * to OK; failure sets status 1 and ERROR. Each record must carry a trackerEventId, since the
     * !! throws otherwise.
     */
    private fun sendPendingUserStatusRecords() {
        val pendingStatusRecords = runBlocking { userStatusRepository.getPendingUserStatusRecords().first() };
        for (pendingRecord in pendingStatusRecords) {
            val uploadSuccessful = runBlocking { userStatusRepository.uploadUserStatusRecord(pendingRecord.userStatusId, pendingRecord.prevStatusId, pendingRecord.timestamp) };
            if (uploadSuccessful) {
                runBlocking { userStatusRepository.updateUserStatusRecord(pendingRecord.copy(status = 0)) };
                val trackerDB = this.trackerDB;
                trackerDB.historyEventRepository.updateTrackerEventStatus(pendingRecord.trackerEventId!!, RetryState.Status.OK);
            } else {
                runBlocking { userStatusRepository.updateUserStatusRecord(pendingRecord.copy(status = 1)) };
                val trackerDB = this.trackerDB;
                trackerDB.historyEventRepository.updateTrackerEventStatus(pendingRecord.trackerEventId!!, RetryState.Status.ERROR);
            }
            // We do not care if status record update succeeded or not
        }
    }

    /**
     * Uploads POI images not marked synced. An image whose poiId is 0 belongs to a POI the server
     * has not given an id yet, so it is skipped and seen again on a later pass, after
     * sendPendingPoisAndGroups has run.
     */
    private fun sendPicturesOfPois() {
        val poiImages = runBlocking { uploadPoiRepository.getPoiImagesNotSynced() }

        Log.v("Sending poi photos $poiImages")

        for (image in poiImages) {
            if (image.poiId != 0L) {
                val result = app.api.uploadPoiImage(image.poiId, image.uri)

                when (result) {
                    StsaApi.ImageUploadResult.SUCCESS -> {
                        // success, mark image as synced
                        runBlocking { uploadPoiRepository.updatePoiImage(image.copy(status = SyncStatus.SYNCED)) }
                    }
                    // Missing files and fatal upload errors cannot succeed on a retry, so the
                    // image is marked ERROR instead of being left as it was.
                    StsaApi.ImageUploadResult.MISSING_FILE, StsaApi.ImageUploadResult.FATAL_UPLOAD_ERROR -> {
                        // update record in db tracking error
                        runBlocking {
                            uploadPoiRepository.updatePoiImage(image.copy(status = SyncStatus.ERROR))
                        }
                    }
                    else -> {
                        // Any other result leaves the record unchanged, so the upload is tried
                        // again on a later pass.
                        Log.w("Error sending poi image localId=${image.localId} poiId=${image.poiId}")
                    }
                }
            } else {
                Log.v("Poi is not yet synced localPoiId=${image.localPoiId}, skipping...")
            }
        }
    }

    /**
     * Form photos are only sent when at least one picture locator is stored and NetworkUtils
     * reports a good connection, not merely any connection.
     */
    private fun sendPicturesOfForms() {
        if (formsDB.pictureResponseLocatorsCount() > 0) {
            if (NetworkUtils.hasGoodConnection(app)) {
                val locators = formsDB.allPictureLocators()
                Log.v("Sending form photos $locators")
                sendFormPhotos(locators)
            }
        }
    }

    /**
     * A job linked to a local POI waits until that POI has a positive server id; a null poiId
     * counts as -1. The job's retry state then decides whether to submit now, move it to manual
     * retry once the retry window is used up, or leave it for a later pass.
     */
    private fun sendJobs() {
        val jobsToUpload = uploadJobsRepository.getWithUpdatesPending()

        Log.v("Sending jobs $jobsToUpload")

        for (job in jobsToUpload) {
            if (job.localPoiId != null) {
                if ((job.poiId ?: -1L) <= 0L) {
                    // check if poi has been synced
                    Log.e("Poi is not yet synced, skipping... job=$job")
                    continue
                }
            }

            val retryState = uploadJobsRepository.getJobRetryState(job.localId)

            if (retryState.shouldTry()) {
                uploadJobsRepository.submitJob(job, retryState)
            } else if (retryState.reachedMaxTimeToRetry()) {
                uploadJobsRepository.setToManualRetry(job.localId, retryState)
            }
        }
    }

    private fun sendCheckInAndCustomEventForms() {
        val forms = completedFormRepository.formsWithCheckinsOrCustomEvent()
        if (forms.isNotEmpty()) {
            ATLog.d("FORMS", "Sending forms with checkIn $forms", true)
        }

        for (form in forms) {
            submitForm(form)
        }
    }

    private fun sendFormsWithJob() {
        val forms = completedFormRepository.formsWithJob()
        if (forms.isNotEmpty()) {
            ATLog.d("FORMS", "Sending forms with job $forms", true)
        }

        for (form in forms) {
            submitForm(form)
        }
    }

    /**
     * Shared by both form senders: the same three-way retry decision as sendJobs, keyed by the
     * completed form's id, with each branch logged persistently so a form's path through the
     * retries can be traced.
     */
    private fun submitForm(completedForm: CompletedForm) {
        val retryState = completedFormRepository.getFormRetryState(completedForm.id)

        ATLog.d("FORMS", "SUBMIT form=(${completedForm.id}, ${completedForm.name}) retry state: $retryState", true)

        if (retryState.shouldTry()) {
            ATLog.d("FORMS", "SUBMIT form=(${completedForm.id}, ${completedForm.name}) should try", true)
            completedFormRepository.submit(completedForm, retryState)
        } else if (retryState.reachedMaxTimeToRetry()) {
            ATLog.d("FORMS", "SUBMIT form=(${completedForm.id}, ${completedForm.name}) reached max", true)
            completedFormRepository.setToManualRetry(completedForm.id, retryState)
        } else {
            ATLog.d("FORMS", "SUBMIT form=(${completedForm.id}, ${completedForm.name}) not tried", true)
        }
    }

    /**
     * Connection quality is checked again before each photo, so a connection that weakens mid-loop
     * stops further uploads without ending the method; photos skipped this way stay queued.
     */
    private fun sendCheckInAndCustomEventPhotos() {
        val checkInPhotos = trackerDB.allCheckInPhotos()

        Log.v("Sending check-in photos $checkInPhotos")

        for (checkInPhoto in checkInPhotos) {
            if (NetworkUtils.hasGoodConnection(app)) {
                try {
                    val success = app.api.submitCheckInPhoto(app.uniqueID, checkInPhoto)
                    if (success) {
                        trackerDB
                            .historyEventRepository.updateCheckInPhotoToUploaded(checkInPhoto.id, checkInPhoto.eventId)
                    }
                } catch (e: StsaApi.MissingPendingPointInServerException) {
                    // if we have sent this photo, but the event is not in the server we
                    // consider the event invalid and just set it to uploaded
                    trackerDB
                        .historyEventRepository.updateCheckInPhotoToUploaded(checkInPhoto.id, checkInPhoto.eventId)
                }
            }
        }

        // The list is queried again instead of counted in memory, so photo events are only marked
        // uploaded when nothing is left in the database, including photos skipped for a weak
        // connection.
        if (trackerDB.allCheckInPhotos().isEmpty()) {
            // if everything is sent mark photo events as uploaded
            trackerDB.historyEventRepository.updateAllPhotoEventsToUploaded()
        }
    }

    /**
     * For each locator, finds the picture's info by form response, question and repetition,
     * encodes the image and submits it; whatever happens, a status and message are then written to
     * the linked history event.
     */
    private fun sendFormPhotos(pictureLocators: List<PictureLocator>) {
        val formPictureInfoRepository =
            FormPictureInfoRepository(app.formsDB, app.trackerDB.historyEventRepository, AppDB.getInstance(this).formPictureInfoDao())

        for (pictureLocator in pictureLocators) {
            val formResponseId = pictureLocator.formResponseId
            val questionId = pictureLocator.question_id
            // A locator without a repetition is looked up as repetition 0.
            val repetition = pictureLocator.repetition ?: 0
            val pictureInfo = formPictureInfoRepository.getPictureInfo(formResponseId, questionId, repetition)

            val encodedBitmap = try {
                // A null uri skips encoding and falls into the delete branch below, like a failed
                // encode.
                if (pictureLocator.uri != null) {
                    getEncodedBitmap(this, Uri.parse(pictureLocator.uri), pictureLocator.path)
                } else {
                    null
                }
            } catch (e: Exception) {
                // If something goes wrong with a picture, don't block the others because of it.
                Log.wtf("Failed to encode photo $pictureLocator", e)
                null
            }

            // at this point there is either picture data OR the locator is deleted
            // since there is nothing to send
            var errorMessage = ""
            // Defaults for the success path; each failure branch overwrites both.
            var trackerEventSendStatus = RetryState.Status.OK

            if (encodedBitmap != null) {
                try {
                    val isSuccessful = app.api.apiFormsRepository.submitFormPhoto(pictureLocator.pid,
                        encodedBitmap, pictureLocator.formId)

                    // Only a successful upload deletes the locator; a false result or an exception
                    // keeps it, so the next pass picks it up again.
                    if (isSuccessful) {
                        formsDB.deletePictureResponseLocator(pictureLocator.dbID)
                    } else {
                        trackerEventSendStatus = RetryState.Status.ERROR
                        errorMessage = this.getString(R.string.photo_send_error)
                    }
                } catch (e: HttpClient.RetryableHttpException) {
                    // Retryable HTTP errors mark the event PENDING; non-retryable HTTP and I/O
                    // errors mark it ERROR. In all three cases the locator stays stored.
                    trackerEventSendStatus = RetryState.Status.PENDING
                    errorMessage = e.message ?: ""
                } catch (e: HttpClient.NotRetryableHttpException) {
                    trackerEventSendStatus = RetryState.Status.ERROR
                    errorMessage = e.message ?: ""
                } catch (e: IOException) {
                    trackerEventSendStatus = RetryState.Status.ERROR
                    errorMessage = e.message ?: ""
                }

            } else {
                // With no picture data there is nothing to retry, so the locator is removed and
                // the event gets the encoding error message.
                formsDB.deletePictureResponseLocator(pictureLocator.dbID)

                Log.wtf("Failed to process read form photo locator $pictureLocator")

                trackerEventSendStatus = RetryState.Status.ERROR
                errorMessage = this.getString(R.string.photo_encoding_error)
            }

            // update the history event with the send result
            if (pictureInfo != null) {
                val recordsUpdated =
                    trackerDB.historyEventRepository.updateTrackerEventStatus(
                        pictureInfo.historyEventId,
                        trackerEventSendStatus,
                        errorMessage
                    )

                // The picture info is deleted only when a history event row was actually updated,
                // so info whose event is missing stays in place. It is deleted after PENDING and
                // ERROR outcomes as well as after OK.
                if (recordsUpdated > 0) {
                    formPictureInfoRepository.delete(pictureInfo)
                }
            }
        }
    }

    /**
     * Removes the upload notification however the pass ended.
     */
    override fun onDestroy() {
        cancelNotification()
        super.onDestroy()
    }

    /**
     * Groups are sent first and the POI list is fetched only after that loop. A POI counts as
     * ready when serverGroupId is neither null nor -1; the rest are only logged and wait for a
     * later pass.
     */
    private fun sendPendingPoisAndGroups() {
        val poiModule = PoiModule(this)
        val poiGroupRepository: LibraryPoiGroupRepository = poiModule.poiGroupRepository
        val pendingPoiGroups = runBlocking { fetchPoiGroupsNotSynced(poiGroupRepository) }

        Log.v("Sending poi groups $pendingPoiGroups")

        for (pendingPoiGroup in pendingPoiGroups) {
            sendPoiGroup(pendingPoiGroup)
        }

        val poiRepository: LibraryPoiRepository = poiModule.poiRepository
        val pendingPois = runBlocking { fetchPoisNotSynced(poiRepository) }
        val (pendingPoisReadyToSync, poisNotReadyToSync) = pendingPois.partition { it.serverGroupId != null && it.serverGroupId != -1L }
        Log.v("Pois not ready to sync, group not synced $poisNotReadyToSync")

        Log.v("Sending pois $pendingPoisReadyToSync")

        for (poi in pendingPoisReadyToSync) {
            sendPoi(poi)
        }
    }

    /**
     * Only a non-null SUCCESS result carries the server objectId; local references to the POI are
     * then switched to it.
     */
    private fun sendPoi(poi: Poi) {
        val poiNewInfo = runBlocking { this@LocationSender.uploadPoiRepository.sendPoi(poi) }

        if (poiNewInfo != null && poiNewInfo.type == SendResult.Type.SUCCESS) {
            updatePoiInJobsAndForms(poi.localId, poiNewInfo.objectId)
        }
    }

    /**
     * id is the POI's local id and serverId the one just returned. Check-ins are updated before
     * the -1 guard, so they are rewritten even when either id is -1; jobs and completed forms only
     * when both are real ids. The two DAO calls take the ids in opposite order.
     */
    private fun updatePoiInJobsAndForms(id: Long, serverId: Long) {
        // check-in locations that reference the local poi get the server id
        locationDB.updatePoiIdInCheckIns(serverId, id)

        if (id == -1L || serverId == -1L) {
            return
        }

        val jobsDao: JobsDao = AppDB.getInstance(this).jobsDao()
        jobsDao.updatePoiId(serverId, id)

        formsDB.updatePoiIdInCompletedForms(id, serverId)
    }

    private fun sendPoiGroup(pendingPoiGroup: PoiGroup) {
        runBlocking { uploadPoiRepository.sendPoiGroup(pendingPoiGroup) }
    }

    /**
     * Handles at most 10 batches of 500, so one pass moves at most 5000 stored locations; the
     * network is checked again before each batch and the loop stops without it. The method is
     * synchronized on the service instance.
     */
    @Synchronized
    private fun sendLocations() {
        for (i in 1..10) {
            if (!NetworkUtils.isNetworkConnected(applicationContext)) {
                broadcastNotConnected()
                break
            }

            val dbLocations = locationDB.getOldestLocations(500)

            // false if exactly 500 locations were read, so more may still be pending
            // and we loop again ...
            val lastItemInBatch = dbLocations.size != 500
            // The previously sent location is the reference LocationFilter partitions against: the
            // first list is sent, the second is only deleted.
            val lastSentLocation = readLastLocation()

            val bulkPrepared = LocationFilter().partition(lastSentLocation, dbLocations)
            val locationsToSend = bulkPrepared.first
            val locationsToSkip = bulkPrepared.second

            // Only the final batch may hold back its trailing location (see skipLastLocation); in
            // a full batch it is sent because later rows follow it.
            val filteredLocations = locationsToSend.skipLastLocation(lastItemInBatch)

            Log.v("LOCATION-SENDER Sending locations size=${filteredLocations.size}", persist = true)

            // in bulk report mode we just send all locations at once
            if (FEATURE_BULK_REPORT) {
                // In bulk mode the skipped list is removed inside sendLocationsInBulk, and only
                // after a success or a format error.
                sendLocationsInBulk(filteredLocations, locationsToSkip)
            } else {
                // in single location report mode we need to send each location separately
                sendLocationsOneByOne(filteredLocations)

                // skipped locations are removed together with their tracker events
                removeLocations(locationsToSkip) { location -> removeTrackerEvent(location); }
            }

            // A batch of 320 sets lastItemInBatch and ends the loop; a full batch of 500 leads to
            // another read, up to the tenth.
            if (lastItemInBatch) {
                break
            } else {
                Log.w("Looped more then once i=$i locationsCount=${locationDB.size()}")
            }
        }
    }

    /**
     * Sends the whole batch as one request built by concatToString. An empty batch does nothing,
     * which also leaves the skipped locations stored.
     */
    private fun sendLocationsInBulk(
        locationsToSend: List<DBLocation>,
        locationsToBeSkipped: List<DBLocation>
    ) {
        if (locationsToSend.isNotEmpty()) {
            val locationsStr = locationsToSend.concatToString()

            try {
                val locationSendResult = this.sendLocation(locationsStr)

                // The batch's last location becomes the reference for the next filter pass
                // whatever the send result.
                storeLastLocation(locationsToSend.last())

                if (locationSendResult == LocationSendResult.SUCCESS) {
                    broadcastSuccess()

                    Log.v("LOCATION-SENDER Removing locations sent=${locationsToSend.size} " +
                            "skipped=${locationsToBeSkipped.size}",
                        persist = true)

                    // remove successfully sent locations
                    removeLocations(locationsToSend) { location -> updateTrackerEventToSuccess(location) }

                    // skipped locations are removed together with their tracker events
                    removeLocations(locationsToBeSkipped) { location -> removeTrackerEvent(location); }
                } else if (locationSendResult == LocationSendResult.FAILURE || locationSendResult == LocationSendResult.ERROR) {
                    // A failed send with no network reports NotConnected. With network, only ERROR
                    // (no reply) reports failure and a FAILURE reply stays silent; the locations
                    // are kept either way.
                    if (!NetworkUtils.isNetworkConnected(
                            applicationContext
                        )
                    ) {
                        broadcastNotConnected()
                    } else if (locationSendResult == LocationSendResult.ERROR) {
                        broadcastFailed()
                    }
                }
            } catch (e: InvalidFormatException) {
                Log.e("Failed to send location", e)

                broadcastFailed()

                // After a format rejection the batch is sent again one location at a time, so
                // sendLocationsOneByOne can delete just the malformed entries and still send the
                // valid ones.
                Log.v("LOCATION-SENDER Removing locations toSend=${locationsToSend.size} " +
                                "toBeSkipped=${locationsToBeSkipped.size}",
                        persist = true)

                // retry one by one so that the valid locations still get sent
                this.sendLocationsOneByOne(locationsToSend)

                // skipped locations are removed together with their tracker events
                removeLocations(locationsToBeSkipped) { location -> removeTrackerEvent(location); }
            }
        }
    }

    /**
     * Each consecutive failure adds one to backOff and sleeps min(60 s, 10 s × backOff) before the
     * next location; a success resets it. Traced: failures 1 to 6 sleep 10, 20, 30, 40, 50 and 60
     * s (210 s in all), and the seventh breaks out before sleeping. A failed location is not
     * retried here; it stays stored for the next pass.
     */
    private fun sendLocationsOneByOne(
        dbLocations: List<DBLocation>
    ) {
        var backOff = 0

        for (dbLocation: DBLocation in dbLocations) {
            try {
                val locationSendResult = this.sendLocation(dbLocation.locationStr)

                if (locationSendResult == LocationSendResult.SUCCESS) {
                    backOff = 0
                    // Stored before removal so the filter reference moves forward with each
                    // accepted location.
                    storeLastLocation(dbLocation)

                    broadcastSuccess()
                    locationDB.removeLocation(dbLocation.id)
                    updateTrackerEventToSuccess(dbLocation)
                } else if (locationSendResult == LocationSendResult.FAILURE || locationSendResult == LocationSendResult.ERROR) {
                    backOff += 1

                    // Losing the network stops the rest of the list at once.
                    if (!NetworkUtils.isNetworkConnected(applicationContext)) {
                        broadcastNotConnected()
                        break
                    } else if (locationSendResult == LocationSendResult.ERROR) {
                        broadcastFailed()
                    }

                    if (backOff > 6) {
                        // ensure we do not block the thread with high backoff for too long
                        break
                    }

                    // wait 10 seconds per consecutive failure, at most one minute
                    val timeoutMillis = Math.min(ONE_MINUTE, BACKOFF_TIME * backOff).toLong()
                    Thread.sleep(timeoutMillis)
                }
            } catch (e: InvalidFormatException) {
                // A location the server calls malformed is deleted with its tracker event, since
                // resending the same string cannot succeed.
                Log.e("Failed to send location", e)
                broadcastFailed()
                locationDB.removeLocation(dbLocation.id)

                removeTrackerEvent(dbLocation)
            }
        }
    }

    /**
     * -1 means the location has no tracker event to delete.
     */
    private fun removeTrackerEvent(dbLocation: DBLocation) {
        if (dbLocation.trackerEventID != -1L) {
            trackerDB.historyEventRepository.deleteTrackerEvent(dbLocation.trackerEventID)
        }
    }

    /**
     * Deletes each location and then runs the callback on it, one at a time; the default callback
     * does nothing.
     */
    private fun removeLocations(
        dbLocations: List<DBLocation>,
        onSuccess: (location: DBLocation) -> Unit = {}
    ) {
        for (location in dbLocations) {
            locationDB.removeLocation(location.id)
            onSuccess(location)
        }
    }

    /**
     * Locations without a tracker event (-1) are skipped; otherwise the event is set to OK.
     */
    private fun updateTrackerEventToSuccess(dbLocation: DBLocation) {
        if (dbLocation.trackerEventID != -1L) {
            trackerDB.historyEventRepository
                .updateTrackerEventStatus(dbLocation.trackerEventID, RetryState.Status.OK)
        }
    }

    /**
     * This and the next two methods forward status broadcasts to ReportingStatusRepository for the
     * send loops.
     */
    private fun broadcastFailed() {
        ReportingStatusRepository.broadcastFailed()
    }

    private fun broadcastSuccess() {
        ReportingStatusRepository.broadcastSuccess()
    }

    private fun broadcastNotConnected() {
        ReportingStatusRepository.broadcastNotConnected()
    }

    /**
     * Thrown by sendLocation on an invalid format reply; callers then delete or split the
     * offending data instead of treating it as a passing failure.
     */
    private inner class InvalidFormatException(message: String) :
        Exception(message)

    @Throws(InvalidFormatException::class)
    private fun sendLocation(serializedLocation: String): LocationSendResult {
        var locationSendResult = LocationSendResult.FAILURE
        Log.v("LOCATION-SENDER Sending location $serializedLocation", persist = true)

        val resp = app.api.reportLocation(app.uniqueID, serializedLocation)

        if (resp == null) {
            locationSendResult = LocationSendResult.ERROR
        } else if (resp.lowercase(Locale.US).contains("ok")) {
            // An ok reply may carry JSON; the device name and schedule are applied from it, and
            // both parsers catch and print the error for replies that are not JSON.
            setDeviceName(app, resp)
            setReportingFrequency(app, resp)

            // notify ui
            runBlocking { app.lastReportTimeChannel.send(System.currentTimeMillis()) }

            locationSendResult = LocationSendResult.SUCCESS
        } else if (resp.lowercase(Locale.US).contains("invalid format")) {
            throw InvalidFormatException("Invalid format for: $serializedLocation")
        } else if (resp.lowercase(Locale.US).contains("unk")) {
            app.isRegistered = false
            app.unregisterDevice()
        } else {
            Log.v("Unk: $resp")
        }

        Log.v("LOCATION-SENDER Location sent result=$locationSendResult",
            persist = true)
        return locationSendResult
    }

    private fun cancelNotification() {
        if (mNotificationManager != null) { mNotificationManager!!.cancel(NOTIFICATION_UPLOAD_ID) }
    }

    /**
     * Needed on API 26 and later before posting to this channel; creating a channel with an
     * existing id again updates its name and description.
     */
    private fun createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_UPLOAD_PENDING,
                getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW
            )

            mChannel.description = getString(R.string.notification_channel_description_upload)
            mChannel.lightColor = ContextCompat.getColor(this, R.color.theme_blue_light)
            manager.createNotificationChannel(mChannel)
        }
    }

    /**
     * Builds an ongoing, minimum-priority upload notification on that channel, so createChannel
     * must run first on API 26 and later. The builder is only stored in mNotificationBuilder here.
     */
    private fun startNotificationBuilder() {
        mNotificationBuilder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_UPLOAD_PENDING)
                .setOngoing(true)
                .setContentTitle(getString(R.string.uploading_notification_title))
                .setSmallIcon(R.drawable.ic_stat_file_upload)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        resources, R.drawable.ic_onesignal_large_icon_default
                    )
                )
                .setColor(ContextCompat.getColor(this, R.color.theme_darkblue))
                .setPriority(NotificationCompat.PRIORITY_MIN)
    }

    /**
     * Saves the location both in memory and as Gson JSON in shared preferences, so the reference
     * survives a new service instance; apply writes in the background.
     */
    private fun storeLastLocation(dbLocation: DBLocation) {
        // cached in memory to avoid reading the preferences on every individual request
        lastSentLocation = dbLocation

        val editor = sharedPrefs.edit()
        editor.putString(LAST_DB_LOCATION, Gson().toJson(dbLocation))
        editor.apply()
    }

    /**
     * Checks memory first, then preferences; returns null when nothing was ever stored, and
     * LocationFilter then gets no reference.
     */
    private fun readLastLocation(): DBLocation? {
        if (lastSentLocation != null) {
            return lastSentLocation
        }

        val locationStr = sharedPrefs.getString(LAST_DB_LOCATION, null)
        Log.v("LOCATION-SENDER Reading last sent db location $locationStr")

        return if (locationStr != null) {
            Gson().fromJson(locationStr, DBLocation::class.java)
        } else {
            null
        }
    }

    /**
     * Per-instance cache of the last sent location; it starts null for each service instance, so
     * the first read falls back to preferences.
     */
    private var lastSentLocation: DBLocation? = null

    companion object {
        /**
         * Channel id used by both createChannel and startNotificationBuilder, which must match.
         */
        private const val NOTIFICATION_CHANNEL_UPLOAD_PENDING = "upload_sync_id"
        private const val NOTIFICATION_UPLOAD_ID = 124
        /**
         * Shared-preferences key for the JSON of the last sent location.
         */
        private const val LAST_DB_LOCATION = "location_sender_last_db_location"

        // Whether we are sending locations in bulk or not
        private const val FEATURE_BULK_REPORT = false

        /**
         * Upper bound of the failure sleep in sendLocationsOneByOne, in milliseconds.
         */
        const val ONE_MINUTE = 60000

        /**
         * Sleep added per consecutive failure, in milliseconds.
         */
        private const val BACKOFF_TIME = 10000

        /**
         * Queues a location stamped with the current time and no image, check-in, custom event,
         * POI or place name.
         */
        fun addLocationToQueue(context: Context, location: ATLocation) {
            addLocationToQueue(context, location, doNotChangeTime = false)
        }

        /**
         * Passes -1 for every id and null for image and place name, -1 being the "none" marker
         * throughout this file.
         */
        fun addLocationToQueue(
            context: Context,
            location: ATLocation,
            doNotChangeTime: Boolean
        ) {
            addLocationToQueue(
                context,
                location,
                imageProps = null,
                checkInId = -1,
                customEventId = -1,
                poiId = -1,
                poiLocalId = -1,
                doNotChangeTime = doNotChangeTime,
                placeName = null
            )
        }

        /**
         * Returns at once: storing happens in a GlobalScope coroutine through queueLocation, so
         * the location may not be in the database yet when this returns, and errors there do not
         * reach the caller.
         */
        fun addLocationToQueue(
            context: Context,
            location: ATLocation,
            imageProps: ImageProps? = null,
            checkInId: Long = -1,
            customEventId: Long = -1,
            poiId: Long = -1,
            poiLocalId: Long = -1,
            doNotChangeTime: Boolean = false,
            placeName: String? = null
        ) {
            GlobalScope.launch {
                queueLocation(
                    location = location,
                    context = context,
                    doNotChangeTime = doNotChangeTime,
                    imageProps = imageProps,
                    checkInId = checkInId,
                    customEventId = customEventId,
                    poiId = poiId,
                    poiLocalId = poiLocalId,
                    placeName = placeName
                )
            }
        }

        /**
         * Serializes the location, then writes it and its related records in one locationDB
         * transaction, so the transaction's writes are committed together or not at all. Unless
         * doNotUpdateTime is set, the passed location's time is first overwritten with the current
         * clock, and the caller's object sees that change.
         */
        internal fun addLocationToDB(
            context: Context,
            location: ATLocation,
            doNotUpdateTime: Boolean,
            imageProps: ImageProps?,
            checkInId: Long,
            customEventId: Long,
            poiId: Long,
            poiLocalId: Long,
            placeName: String?
        ) {
            val locationStr: String = if (doNotUpdateTime) {
                location.serialize(context)
            } else {
                location.time = System.currentTimeMillis()
                location.serializeWithSystemTime(context)
            }

            context.locationDB.writableDatabase.transaction {
                AddLocationToDbTransaction(
                    context = context,
                    location = location,
                    checkInId = checkInId,
                    customEventId = customEventId,
                    poiId = poiId,
                    poiLocalId = poiLocalId,
                    placeName = placeName,
                    serializedLocation = Ref.ObjectRef<String>().apply { element = locationStr },
                    imageProps = imageProps,
                    doNotUpdateTime = doNotUpdateTime
                )(this)
            }
        }

        /**
         * Reads the vehicle field from a server JSON reply; optString gives an empty string when
         * it is missing, so a blank name leaves the stored device info as it was. Non-JSON replies
         * throw JSONException, which is printed and ignored.
         */
        fun setDeviceName(context: Context, jsonStr: String) {
            val app = context.applicationContext as TrackerApp
            try {
                val obj = JSONObject(jsonStr)

                // Store server's device name
                val deviceName = obj.optString("vehicle")

                if (deviceName.isNotBlank()) {
                    // Update device
                    app.deviceInfo = DeviceInfo(deviceName)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * replaceWithResponseFromServer gets the current schedule object and reports whether it
         * needs an update; that same object is then saved and tracking restarted, keeping whether
         * tracking is forced.
         */
        private fun setReportingFrequency(context: Context, jsonStr: String) {
            val app = context.applicationContext as TrackerApp
            val current = app.getTrackingSchedule()
            try {
                val needsUpdate = TrackingSchedule.replaceWithResponseFromServer(current, jsonStr)

                Log.d("current schedule: $current")

                if (needsUpdate) {
                    app.setTrackingSchedule(current)
                    TrackingServiceDriver.startForcedOrScheduleService(app, app.isTrackingForced)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        @Deprecated("This method should not be used unless absolutely necessary. It can potentially ruin current trip or reporting queue.")
        private fun sendLocationNow(context: Context, locationString: String): Boolean {
            val app = context.applicationContext as TrackerApp
            var i = 0

            while (i < 3) {
                try {
                    val resp = app.api.reportLocation(app.uniqueID, locationString)
                    Log.d("Sent. Response: $resp")

                    if (resp != null && resp.lowercase(Locale.US).contains("ok")) {
                        setDeviceName(context, resp)
                        setReportingFrequency(context, resp)

                        // notify ui
                        runBlocking { app.lastReportTimeChannel.send(System.currentTimeMillis()) }

                        return true
                    }

                    throw IOException("Not sent: $resp")
                } catch (e: IOException) {
                    Log.e("", e)
                }

                i++
            }

            return false
        }

        /**
         * Maps the location's event to a history event type and stores it, returning the new row
         * id; for UNKNOWN nothing is written and -1 is returned.
         */
        internal fun createTrackerEvent(
            context: Context,
            location: ATLocation,
            checkInId: Long = -1,
            customEventId: Long = -1,
            poiId: Long = -1,
            poiLocalId: Long = -1,
            placeName: String?
        ): Long {
            val type = TrackerEvent.fromLocationEvent(location.event)
            if (type != TrackerEvent.Type.UNKNOWN) {
                val event: TrackerEvent = when (type) {
                    TrackerEvent.Type.CHECK_IN, TrackerEvent.Type.CHECK_IN_NOT_EFFECTIVE, TrackerEvent.Type.CUSTOM_EVENT -> {
                        val ev = TrackerEvent(type, location.time, placeName).setCheckInId(checkInId)
                            .setCustomEventId(customEventId)

                        // Route visits are only checked for real check-in ids. checkRouteVisit may
                        // fill in extras, and these are saved because addEvent runs afterwards.
                        if (checkInId != -1L) {
                            checkRouteVisit(context, ev, poiId, poiLocalId, checkInId)
                        }

                        ev
                    }
                    TrackerEvent.Type.POSITION -> {
                        // Locale.US keeps a dot as decimal separator; latitude 52.1234567 and
                        // longitude 4.7654321 give the description "52.1234567, 4.7654321".
                        val lat = String.format(Locale.US, "%.7f", location.plainLocation.latitude)
                        val long = String.format(Locale.US, "%.7f", location.plainLocation.longitude)
                        TrackerEvent(type, location.time, "$lat, $long")
                    }
                    else -> {
                        TrackerEvent(type, location.time)
                    }
                }

                return context.trackerDB.historyEventRepository.addEvent(event)
            }

            return -1L
        }

        /**
         * Looks up the POI by local or server id, then walks the current route's points for one
         * whose id equals the POI's server id. The first match records a route visit, reloads the
         * current route from the database and sets the event's extras; POI Depot on route North
         * gives "Depot (North)". No route, no POI or no matching point means nothing is written.
         */
        private fun checkRouteVisit(
            context: Context,
            trackerEvent: TrackerEvent,
            poiId: Long = -1,
            poiLocalId: Long = -1,
            checkInId: Long
        ) {
            val app = context.applicationContext as TrackerApp
            val currentRoute = app.currentVehicleRoute
            val poiModule = PoiModule(context)
            val poiRepository = poiModule.poiRepository

            val poi = runBlocking { checkRouteVisitPoi(poiRepository, poiLocalId, poiId) }

            if (currentRoute != null && poi != null) {
                for (point in currentRoute.route.points) {
                    if (point.id == poi.serverId) {
                        // visit type 1 for check-ins, 2 otherwise
                        val routeVisitTypeId: Int =
                            if (trackerEvent.type == TrackerEvent.Type.CHECK_IN) 1 else 2

                        context.trackerDB.addRouteVisit(
                            trackerEvent.timestamp,
                            currentRoute.vehicleRouteId,
                            currentRoute.route.name,
                            poi.serverGroupId ?: -1L,
                            routeVisitTypeId,
                            checkInId,
                            poi.type
                        )
                        app.currentVehicleRoute = currentRoute.updateWithDB(context.trackerDB)

                        // Add stop name to extras
                        trackerEvent.extras = poi.name + " (" + currentRoute.route.name + ")"
                        break
                    }
                }
            }
        }

        enum class ReportingStatus {
            Started, Successful, Failed, NotConnected
        }
    }
}

/**
 * Drops the final location only on the last page, and only when it is a location event whose event
 * is not RSN_STILL_STOPPED; the dropped location stays stored for a later pass. Example: on the
 * last page [a, b, c], with c a moving location, returns [a, b]; the same list on a full page, or
 * with c stopped, comes back whole.
 */
fun List<DBLocation>.skipLastLocation(isLastPage: Boolean): List<DBLocation> {
    var locations = this
    val last = locations.lastOrNull()
    if (isLastPage && last != null && last.isLocationEvent) {
        val event = last.event
        if (event != ATLocation.RSN_STILL_STOPPED) {
            val timestamp = last.timestamp
            Log.v("LOCATION-SENDER Skipping sending last location $timestamp")
            locations = locations.dropLast(1)
        }
    }
    return locations
}

/**
 * Joins the strings with a URL-encoded ampersand, %26. Every entry after the first loses one
 * leading semicolon; indexOf returns the first equal element, so position is judged by equality.
 * Example: [";a", ";b"] gives ";a%26b".
 */
fun List<DBLocation>.concatToString() =
        this.joinToString(separator = URLEncoder.encode("&", "UTF-8")) {
            if (indexOf(it) > 0 && it.locationStr.startsWith(";")) {
                it.locationStr.substring(1)
            } else {
                it.locationStr
            }
        }

/**
 * Parses the semicolon-separated string back into a location: field 1 is the timestamp, 2
 * latitude, 3 longitude, 4 speed in km/h, 6 bearing, 7 accuracy and 8 the event. Fewer than nine
 * fields returns null, and fields that fail to parse become 0. Example: speed "36" becomes 10.0
 * m/s.
 */
fun DBLocation.toAtLocation(processedTimestamp: Long = 0L): ATLocation? {
    val locationStrList = this.locationStr.split(";")
    if (locationStrList.size > 8) {
        val plain = PlainLocation(
            provider = "fused",
            timeProcessed = processedTimestamp,
            timestamp = (locationStrList[1]).toLongOrNull() ?: 0L,
            latitude = locationStrList[2].toDoubleOrNull() ?: 0.0,
            longitude = locationStrList[3].toDoubleOrNull() ?: 0.0,
            altitude = 0.0,
            hasAccuracy = true,
            accuracy = locationStrList[7].toDoubleOrNull() ?: 0.0,
            bearing = locationStrList[6].toDoubleOrNull() ?: 0.0,
            speed = locationStrList[4].toDoubleOrNull()?.div(3.6) ?: 0.0, // kph to m/s
            elapsedRealtimeNanos = 0L,
            isFromMockProvider = false
        )
        val atLoc = ATLocation(location = plain)
        atLoc.setEvent(locationStrList[8].toIntOrNull() ?: 0)
        return atLoc
    }
    return null
}

/**
 * Copies each field of the locator onto a new PictureResponseLocator.
 */
private fun PictureLocator.toPictureResponseLocator(): PictureResponseLocator {
    return PictureResponseLocator().apply {
        dbID = this@toPictureResponseLocator.dbID
        name = this@toPictureResponseLocator.name
        path = this@toPictureResponseLocator.path
        pid = this@toPictureResponseLocator.pid
        question_id = this@toPictureResponseLocator.question_id
        repetition = this@toPictureResponseLocator.repetition
        timestamp = this@toPictureResponseLocator.timestamp
        uri = this@toPictureResponseLocator.uri
    }
}

/**
 * Logs the plain locations; when persistent logging is on, also writes them formatted as a Kotlin
 * listOf literal, one per line.
 */
internal fun logStoredLocations(locations: List<ATLocation>) {
    val plainLocations = locations.map { it.plainLocation }
    Log.d("Stored locations:\n$plainLocations\n")
    if (ATLog.isPersistLog()) {
        val t = plainLocations.joinToString(prefix = "\nval locations = listOf(\n", postfix = "\n)\n", separator = ",\n")
        ATLog.d("LOCATION-STORED", t)
    }
}

/**
 * Same as logStoredLocations for the single last location, which may be null.
 */
internal fun logLastLocations(lastLocation: ATLocation?) {
    val plain = lastLocation?.plainLocation
    Log.d("Stored LAST locations:\n$plain\n")
    if (ATLog.isPersistLog()) {
        ATLog.d("LOCATION-STORED-LAST", "\nval lastLocation = $plain")
    }
}
