/*
 * Runs a one-pass sync that pulls POI groups, POIs, forms, the vehicle route, job types, jobs, job
 * statuses, user status, custom event reasons and users from the server into local storage. exec
 * starts the service with two boolean extras, and onHandleIntent checks credentials, optionally
 * logs in again, then runs each download step only while every earlier step has returned true.
 * Each step checks the network first and announces its stage through updateEventAndSendBroadcast,
 * which both reposts the one notification and sends an ACTION_DOWNLOAD_EVENT broadcast; on failure
 * the step reports a failure status under the same stage. Progress percentages are fixed per
 * stage, and only the POI stage is interpolated by pages stored. The full-download flag is cleared
 * only after every step succeeds.
 */
package com.obvobex.info.androidtracker.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.UserStatusRepository
import com.obvobex.info.androidtracker.api.PoiResponse
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.JobStatusesRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.models.ApiPoi
import com.obvobex.info.androidtracker.utils.toPoiList
import com.obvobex.info.repository.HttpClient

import java.io.IOException

import kotlinx.coroutines.runBlocking

import org.jetbrains.anko.internals.AnkoInternals

class DownloadService : ForegroundIntentService("DownloadsService") {

    companion object {
        /**
         * Action of the broadcast sent on every stage change and failure; it carries EXTRA_EVENT
         * (one of the stage strings below), EXTRA_COUNT, EXTRA_TOTAL and EXTRA_STATUS.
         */
        const val ACTION_DOWNLOAD_EVENT = "action_download_event"
        const val EXTRA_COUNT = "extra_count"
        const val EXTRA_TOTAL = "extra_total"
        const val EXTRA_EVENT = "extra_event"
        const val EXTRA_STATUS = "extra_status"

        /**
         * These two bracket a run; STARTING_DOWNLOAD is also the stage reported with
         * FAILURE_SESSION when credentials are invalid.
         */
        const val STARTING_DOWNLOAD = "START"
        const val FINISHED_DOWNLOAD = "END"

        /**
         * Stage names sent as EXTRA_EVENT and mapped to percentages by getProgressOfStage;
         * DOWNLOADING_JOBS is reported for both the job type step and the jobs step.
         */
        const val DOWNLOADING_JOBS = "JOBS"
        const val DOWNLOADING_JOB_STATUSES = "JOB_STATUSES"
        const val DOWNLOADING_USER_STATUS = "USER_STATUS"
        const val DOWNLOADING_USERS = "USERS"
        const val DOWNLOADING_POIS = "POIS"
        const val DOWNLOADING_POI_GROUPS = "POI_GROUP"
        const val DOWNLOADING_FORMS = "FORMS"
        const val DOWNLOADING_VEHICLE_ROUTE = "VEHICLE_ROUTE"
        const val DOWNLOADING_CUSTOM_EVENT_REASONS = "EVENT_REASONS"

        private const val EXTRA_FORCE_COMPLETE_DOWNLOAD = "extra_force_complete_download"
        private const val EXTRA_RE_LOGIN = "extra_re_login"
        private const val NOTIFICATION_CHANNEL_DOWNLOAD_SYNC = "download_sync_id"
        /**
         * Page size asked of downloadPoisAndCount; a page shorter than this is taken as the last
         * one.
         */
        private const val POIS_PAGE_SIZE = 5000

        @JvmStatic
        fun exec(context: Context,
                 forceCompleteDownload: Boolean = false,
                 reLogin: Boolean = false) {
            // Defaults give an incremental sync (changed-since dates kept) with no new login.
            val intent = AnkoInternals.createIntent(context, DownloadService::class.java, arrayOf(
                    EXTRA_FORCE_COMPLETE_DOWNLOAD to forceCompleteDownload,
                    EXTRA_RE_LOGIN to reLogin
            ))
            ContextCompat.startForegroundService(context, intent)
        }
    }

    /**
     * Every update passes this same id to notify, so progress replaces the one notification
     * instead of adding new ones.
     */
    override val notificationId = 125
    /**
     * Registers the low-importance channel that the initial notification and every progress update
     * are posted to; the channel id must match the one given to the builder.
     */
    override fun createChannel() {
        // Get notification manager
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Load strings from resources
        val channelName = getString(R.string.notification_channel_name)
        val channelDescription = getString(R.string.notification_channel_description)

        // Set attributes
        val importance = NotificationManager.IMPORTANCE_LOW
        val channel = NotificationChannel(NOTIFICATION_CHANNEL_DOWNLOAD_SYNC, channelName, importance)
        channel.description = channelDescription
        channel.lightColor = ContextCompat.getColor(this, R.color.theme_blue_light)

        // Register channel
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * Initial notification, showing the starting text with no percentage.
     */
    override fun buildNotification() : Notification {
        return buildNotificationWithParams(STARTING_DOWNLOAD)
    }

    /**
     * The percentage appears only in the title; the bar stays indeterminate and the notification
     * stays ongoing even for finished or failed stages.
     */
    private fun buildNotificationWithParams(stage: String, count: Int = 0, total: Int = 0, status: DownloadResult = DownloadResult.SUCCESS): Notification {
        val builder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_DOWNLOAD_SYNC)
            .setOngoing(true)
            .setContentTitle(stageString(stage, count, total, status))
            .setSmallIcon(R.drawable.ic_download)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_onesignal_large_icon_default))
            .setColor(ContextCompat.getColor(this, R.color.theme_darkblue))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(0, 0, true)

        return builder.build()
    }

    /**
     * STARTING_DOWNLOAD is tested before failure, so the session failure sent at start still shows
     * the starting text. Example: stage POIS, count 2500, total 5000 gives 15 + 22 = "37%".
     */
    private fun stageString(stage: String, count: Int = 0, total: Int = 0, status: DownloadResult = DownloadResult.PROGRESS): String {
        return when {
            stage == STARTING_DOWNLOAD -> getString(R.string.starting_download)
            status.isFailure() -> getString(R.string.error_downloading)
            else -> getString(R.string.downloading_progress, "${getProgressOfStage(stage, count, total)}%")
        }
    }

    /**
     * Percentages rise in the order onHandleIntent runs the stages; an unknown stage maps to 0.
     */
    private fun getProgressOfStage(stage: String, count: Int, total: Int) : Int {
        return when (stage) {
            STARTING_DOWNLOAD -> 0
            FINISHED_DOWNLOAD -> 100
            DOWNLOADING_POI_GROUPS -> 10
            DOWNLOADING_POIS -> {
                // Guards the division: with total 0, Double math would give NaN or Infinity
                // instead of a value in the 15 to 60 range.
                if (total == 0) {
                    15
                } else {
                    // POIs take the 15 to 60 band. Example: count 10000 of total 20000 gives 0.5 *
                    // 45 = 22.5, truncated to 22, so 37.
                    15 + ((count.toDouble() / total.toDouble()) * 45.0).toInt()
                }
            }
            DOWNLOADING_FORMS -> 65
            DOWNLOADING_VEHICLE_ROUTE -> 70
            DOWNLOADING_JOBS -> 75
            DOWNLOADING_JOB_STATUSES -> 80
            DOWNLOADING_USER_STATUS -> 85
            DOWNLOADING_CUSTOM_EVENT_REASONS -> 90
            DOWNLOADING_USERS -> 95
            else -> 0
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        val app = application as TrackerApp
        Log.v("Intent: ${intent?.toUri(0)}")

        // Stop service if no valid credentials
        if (!app.userCredentialsRepository.validCredentials()) {
            updateEventAndSendBroadcast(STARTING_DOWNLOAD, status = DownloadResult.FAILURE_SESSION)
            stopSelf()
            return
        }

        // Whether to request the full download or use the previous date as param
        val useChangedSince = !(intent?.getBooleanExtra(EXTRA_FORCE_COMPLETE_DOWNLOAD, false) ?: false)

        // Check if re-logging in is requested
        if (intent?.getBooleanExtra(EXTRA_RE_LOGIN, false) == true) {
            Log.v("Re-login")
            app.api.login()
        }

        // Prepare repositories
        val poiModule = PoiModule(this)
        val poiRepository = poiModule.poiRepository
        val poiGroupRepository = poiModule.poiGroupRepository
        val downloadRepository = DownloadPrefsRepository.fromContext(this)
        val db = AppDB.getInstance(this)

        // Download POI groups
        var successfullyDownloaded = downloadPoiGroups(poiGroupRepository)

        // Download POIs
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadPois(poiRepository, downloadRepository, useChangedSince)
        }

        // Download Forms
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadForms(useChangedSince)
        }

        // Download Vehicle Route
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadVehicleRoute()
        }

        // Download Job Types
        val jobRepository = JobsRepository(
                db.jobsDao(),
                db.jobStatusesDao(),
                db.jobTypesDao(),
                app,
                app.api.jobsRepository,
                db.retryEntityDao(),
                downloadRepository,
                db.pendingFormDao())
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadJobTypes(jobRepository)
        }

        // Download Jobs
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadJobs(jobRepository)
        }

        // Download Job Statuses
        val jobStatusesRepository = JobStatusesRepository(db.jobStatusesDao(), app.api.jobStatusesRepository, app.preferences)
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadJobStatuses(jobStatusesRepository)
        }

        // Download User Status
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadUserStatus()
        }

        // Download Custom Event Reasons
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadCustomEventReasons()
        }

        // Download Users
        if (successfullyDownloaded) {
            successfullyDownloaded = downloadUsers()
        }

        // Complete downloads
        if (successfullyDownloaded) {
            updateEventAndSendBroadcast(FINISHED_DOWNLOAD, status = DownloadResult.SUCCESS)
            downloadRepository.setRequiresFullDownload(false)
        }
    }

    /**
     * Only the network check can make this return false; runBlocking holds the service thread
     * until the users are stored.
     */
    private fun downloadUsers(): Boolean {
        val app = application as TrackerApp
        return if (app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_USERS)
            runBlocking { UsersDownloadService.downloadAndStoreUsers(app) }
            true
        } else {
            updateEventAndSendBroadcast(DOWNLOADING_USERS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * Same shape as downloadUsers: a true result means only that the network was up and the
     * blocking call returned.
     */
    private fun downloadCustomEventReasons(): Boolean {
        val app = application as TrackerApp
        return if (app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_CUSTOM_EVENT_REASONS)
            runBlocking { CustomEventsDownloadService.downloadAndStoreCustomEventReasons(app) }
            true
        } else {
            updateEventAndSendBroadcast(DOWNLOADING_CUSTOM_EVENT_REASONS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * Reported under DOWNLOADING_JOBS, the same stage and percentage that downloadJobs uses next.
     */
    private fun downloadJobTypes(jobRepository: JobsRepository): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_JOBS, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        updateEventAndSendBroadcast(DOWNLOADING_JOBS)
        return try {
            // Awaited, so the end is reported only after it is stored and its IOException lands below
            runBlocking {
                jobRepository.fetchAndStoreJobTypes()
            }
            true
        } catch (exception: IOException) {
            exception.printStackTrace()
            updateEventAndSendBroadcast(DOWNLOADING_JOBS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * Unlike the other steps, the result comes from fetchJobsStatutes itself; a false result is
     * broadcast as a failure and then returned unchanged.
     */
    private fun downloadJobStatuses(repository: JobStatusesRepository): Boolean {
        return if ((application as TrackerApp).isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_JOB_STATUSES)
            runBlocking { repository.fetchJobsStatutes(this@DownloadService) }.also {
                if (!it) updateEventAndSendBroadcast(DOWNLOADING_JOB_STATUSES, status = DownloadResult.FAILURE_GENERAL)
            }
        } else {
            updateEventAndSendBroadcast(DOWNLOADING_JOB_STATUSES, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * A fresh repository is built on each call from the shared database instance.
     */
    private fun downloadUserStatus(): Boolean {
        val app = application as TrackerApp
        return if (app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_USER_STATUS)
            val db = AppDB.getInstance(this)
            val repo = UserStatusRepository(app.api.userStatusApiRepository, db.userStatusDao(), db.userStatusRecordDao(), app.preferences)
            runBlocking { repo.fetchUserStatuses() }
            true
        } else {
            updateEventAndSendBroadcast(DOWNLOADING_USER_STATUS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * An IOException from the fetch is caught here, reported as a general failure, and stops the
     * chain.
     */
    private fun downloadJobs(jobRepository: JobsRepository): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_JOBS, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        updateEventAndSendBroadcast(DOWNLOADING_JOBS)
        return try {
            // Awaited, so the end is reported only after it is stored and its IOException lands below
            runBlocking {
                jobRepository.fetchJobsSync()
            }
            true
        } catch (exception: IOException) {
            exception.printStackTrace()
            updateEventAndSendBroadcast(DOWNLOADING_JOBS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * A null route keeps the vehicle route already held by the app and still counts as success.
     */
    private fun downloadVehicleRoute(): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_VEHICLE_ROUTE, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        updateEventAndSendBroadcast(DOWNLOADING_VEHICLE_ROUTE)
        return try {
            val route = app.api.getVehicleRoute(app.uniqueID, false, null)
            route?.let { app.currentVehicleRoute = route }
            true
        } catch (exception: IOException) {
            exception.printStackTrace()
            updateEventAndSendBroadcast(DOWNLOADING_VEHICLE_ROUTE, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * Passes useChangedSince through, so forms follow the same full or incremental choice as POIs.
     */
    private fun downloadForms(useChangedSince: Boolean): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_FORMS, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        updateEventAndSendBroadcast(DOWNLOADING_FORMS)
        return try {
            FormsDownloadService.downloadForms(applicationContext, useChangedSince)
            true
        } catch (exception: IOException) {
            exception.printStackTrace()
            updateEventAndSendBroadcast(DOWNLOADING_FORMS, status = DownloadResult.FAILURE_GENERAL)
            false
        }
    }

    /**
     * Pages through POIs until a short or empty page, storing each page before asking for the
     * next; the change date is saved only when the last page has been stored.
     */
    private fun downloadPois(libPoiRepository: LibraryPoiRepository, downloadPrefsRepository: DownloadPrefsRepository, useChangedSince: Boolean): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_POIS, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        updateEventAndSendBroadcast(DOWNLOADING_POIS)
        Log.v("Downloading POIs useChangedSince=$useChangedSince")
        // Taken in seconds before the first request, so anything changed on the server while
        // paging falls after the saved date and is fetched again next time.
        val dateTime = System.currentTimeMillis() / 1000
        var count = 0
        // 0 asks for every POI; otherwise only those changed since the last completed POI
        // download.
        val changeSince = if (useChangedSince) {
            downloadPrefsRepository.poisChangedDate
        } else {
            0L
        }
        var page = 0
        try {
            while (true) {
                Log.v("Downloading POIs page=$page")
                val apiResponse: PoiResponse = app.api.downloadPoisAndCount(POIS_PAGE_SIZE, page, changeSince)
                val pois: List<ApiPoi> = apiResponse.pois
                // An empty page ends paging too, e.g. 10000 POIs fill pages 0 and 1 and page 2
                // comes back empty; it also covers an incremental run with no changes.
                if (pois.isEmpty()) {
                    updateEventAndSendBroadcast(DOWNLOADING_POIS, count, apiResponse.totalCount, DownloadResult.SUCCESS)
                    downloadPrefsRepository.isPoisOffline = true
                    downloadPrefsRepository.poisChangedDate = dateTime
                    Log.v("Downloaded empty POI list")
                    return true
                } else {
                    // A full download clears stored POIs just before storing its first non-empty
                    // page, so a full download that returns no POIs leaves the stored ones in
                    // place.
                    if (!useChangedSince && page == 0) {
                        Log.v("Deleting all POIs")
                        runBlocking { libPoiRepository.deletePois() }
                    }

                    Log.v("Storing POIs page=$page size=${pois.size} to LibPoiRepository")
                    // Separate pois based on deactivation status
                    val poisToAdd = ArrayList<ApiPoi>().apply {
                        pois.forEach { if (it.deactivated == 0 ) this.add(it) }
                    }
                    val poisToRemove = ArrayList<ApiPoi>().apply {
                        pois.forEach { if (it.deactivated != 0) this.add(it) }
                    }

                    // Store the new pois
                    runBlocking {
                        libPoiRepository.addPoisFromServer(poisToAdd.toPoiList())
                    }

                    // Remove the old pois
                    runBlocking {
                        libPoiRepository.removePois(poisToRemove.toPoiList())
                    }

                    Log.v("Downloaded and stored POIs page=$page size=${pois.size}")
                    count += pois.size

                    // The last page is reported as SUCCESS. Example: 12000 POIs come as pages of
                    // 5000, 5000 and 2000, and count reaches 12000 on the third.
                    updateEventAndSendBroadcast(DOWNLOADING_POIS, count, apiResponse.totalCount, if (pois.size < POIS_PAGE_SIZE) DownloadResult.SUCCESS else DownloadResult.PROGRESS)
                    if (pois.size < POIS_PAGE_SIZE) {
                        downloadPrefsRepository.isPoisOffline = true
                        downloadPrefsRepository.poisChangedDate = dateTime
                        Log.v("Downloaded and stored all POIs")
                        return true
                    }
                    page++
                }
            }
        } catch (exception: IOException) {
            // Payment-required and forbidden responses are reported as a permissions failure, any
            // other IOException as a general one; pages already stored remain, while the change
            // date and offline flag stay unchanged.
            if (exception is HttpClient.PaymentRequiredIOException || exception is HttpClient.ForbiddenIOException) {
                Log.w("Failed to download POIs (missing permission) page=$page", exception)
                updateEventAndSendBroadcast(DOWNLOADING_POIS, status = DownloadResult.FAILURE_PERMISSIONS)
            } else {
                Log.w("Failed to download POIs page=$page", exception)
                updateEventAndSendBroadcast(DOWNLOADING_POIS, status = DownloadResult.FAILURE_GENERAL)
            }
        }

        return false
    }

    /**
     * A null group list keeps the stored groups and still returns true; when a list arrives, all
     * stored groups are replaced by it.
     */
    private fun downloadPoiGroups(poiGroupRepository: LibraryPoiGroupRepository): Boolean {
        val app = application as TrackerApp

        if (!app.isNetworkConnected) {
            updateEventAndSendBroadcast(DOWNLOADING_POI_GROUPS, status = DownloadResult.FAILURE_GENERAL)
            return false
        }

        Log.v("Downloading POI Groups")
        updateEventAndSendBroadcast(DOWNLOADING_POI_GROUPS)
        val poiGroups = app.api.getGeofenceGroups()
        poiGroups?.let { _ ->
            val addedGroupIds = runBlocking { poiGroupRepository.deleteAllAndInsert(poiGroups) }
        }
        Log.v("Downloaded and stored all POI Groups")
        return true
    }

    /**
     * Every stage change goes through here, so the notification text and the broadcast receivers
     * always see the same event, count, total and status.
     */
    private fun updateEventAndSendBroadcast(event: String, count: Int = 0, total: Int = 0, status: DownloadResult = DownloadResult.PROGRESS) {
        updateNotification(event, count, total, status)

        // App events
        sendBroadcast(
            Intent().apply {
                this.action = ACTION_DOWNLOAD_EVENT
                this.putExtra(EXTRA_EVENT, event)
                this.putExtra(EXTRA_COUNT, count)
                this.putExtra(EXTRA_TOTAL, total)
                this.putExtra(EXTRA_STATUS, status)
            }
        )
    }

    /**
     * Rebuilds the whole notification from the stage values and reposts it under notificationId,
     * replacing the previous one.
     */
    private fun updateNotification(event: String, count: Int, total: Int, status: DownloadResult) {
        val notification = buildNotificationWithParams(event, count, total, status)
        val mNotificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        mNotificationManager.notify(notificationId, notification)
    }
}
