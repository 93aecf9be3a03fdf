/*
 * Runs a foreground service that downloads forms and stores them in the database. exec starts it
 * only when no download is flagged as running and at least 60 seconds have passed since the stored
 * forms-changed date. onHandleIntent needs a network connection and valid credentials, then calls
 * downloadForms. downloadForms fetches forms changed since the stored date and passes them, with
 * the old and new timestamps, to DbFormsRepository.updateForms. If updateForms reports that
 * pending updates were not saved, the fetch runs again from 0. createChannel and buildNotification
 * provide the low-importance channel and the ongoing notification that this service overrides from
 * its base.
 */
package com.obvobex.info.androidtracker.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.api.FormsListResponse
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.DbFormsRepository
import com.obvobex.info.androidtracker.db.formsDB
import org.jetbrains.anko.internals.AnkoInternals
import java.io.IOException

class FormsDownloadService :
    ForegroundIntentService("forms_download_service") {

    /**
     * The companion's running flag is set while work is underway and cleared on every path that
     * returns normally, including an IOException, which is only printed.
     */
    override fun onHandleIntent(intent: Intent?) {
        val app = application as TrackerApp
        // Without a network connection, nothing is fetched and the flag simply stays false.
        if (app.isNetworkConnected) {
            running = true
            val validCredentials = app.userCredentialsRepository.validCredentials()
            if (!validCredentials) {
                // Invalid credentials stop the service before any request is made.
                stopSelf()
                running = false
                return
            }

            try {
                downloadForms(this.applicationContext)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        running = false
    }

    override fun createChannel() {
        // Notification channels exist only from API 26. On older versions, NotificationCompat
        // ignores the channel ID given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mNotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // The user-visible name of the channel.
            val name = getString(R.string.notification_channel_name)
            // The user-visible description of the channel.
            val description = getString(R.string.notification_channel_description)
            // Low importance shows the notification without sound.
            val importance = NotificationManager.IMPORTANCE_LOW
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_DOWNLOAD_SYNC,
                name,
                importance
            )
            // Configure the notification channel.
            mChannel.description = description
            mChannel.lightColor = getColor(R.color.theme_blue_light)
            // Calling this again with the same ID updates the existing channel rather than
            // creating a second one.
            mNotificationManager.createNotificationChannel(mChannel)
        }
    }

    override fun buildNotification(): Notification {
        // Ongoing, with progress (0, 0, true), gives an indeterminate bar that the user cannot
        // swipe away while the download runs.
        val builder =
            NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_DOWNLOAD_SYNC)
                .setOngoing(true)
                .setContentTitle(getString(R.string.forms_downloading_notification_title))
                .setSmallIcon(R.drawable.ic_download)
                .setLargeIcon(
                    BitmapFactory.decodeResource(
                        this.resources,
                        R.drawable.ic_onesignal_large_icon_default
                    )
                )
                .setColor(ContextCompat.getColor(this, R.color.theme_darkblue))
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setProgress(0, 0, true)

        return builder.build()
    }

    override val notificationId = NOTIFICATION_ID

    companion object {
        private const val NOTIFICATION_ID = 125

        /**
         * This flag is static in the companion, so every instance in the process shares it, and
         * exec reads it to avoid starting a second download.
         */
        private var running = false
        private const val NOTIFICATION_CHANNEL_DOWNLOAD_SYNC = "download_sync_id"

        fun getRunning(): Boolean {
            return running
        }

        fun setRunning(running: Boolean) {
            Companion.running = running
        }

        /**
         * exec()
         * starts a service to download forms if 60 seconds have passed since the last form download
         * and if service is not already running.
         * @param context
         */
        fun exec(context: Context) {
            val prefsRepository = DownloadPrefsRepository.fromContext(context)
            val nowSeconds = System.currentTimeMillis() / 1000
            val formsDownloadedDate = prefsRepository.formsChangedDate
            // Both values are in seconds. With formsChangedDate 1000, now 1059 gives 59 and no
            // start, while now 1060 gives 60 and starts the service.
            if (!getRunning() && nowSeconds - formsDownloadedDate >= 60) {
                // From API 26, a service started this way must call startForeground promptly.
                ContextCompat.startForegroundService(
                    context,
                    AnkoInternals.createIntent(context, FormsDownloadService::class.java, emptyArray())
                )
            }
        }

        /**
         * downloadForms()
         * fetches forms from the server and saves them in the db
         * if updating forms fails, the process is redone using 0 as the "changed since date"
         * @param context
         * @param useChangedSince, defaults to true. If false, we use 0 instead of the "changed since date"
         * @throws IOException
         */
        @Throws(IOException::class)
        fun downloadForms(context: Context, useChangedSince: Boolean = true) {
            val app = context.applicationContext as TrackerApp
            val appDB = AppDB.getInstance(app)
            val pendingFormDao = appDB.pendingFormDao()
            val prefsRepository = DownloadPrefsRepository.fromContext(context)

            // The timestamp is captured before the request and handed to updateForms as the new
            // changed date, next to the since-date used for this fetch.
            val newChangedDate = System.currentTimeMillis() / 1000
            val changedSinceDate =
                if (useChangedSince) prefsRepository.formsChangedDate else 0L
            val jobsResponse: FormsListResponse =
                app.api.apiFormsRepository.fetchForms(
                    changedSinceDate
                )
            // An unsuccessful response saves nothing and does not trigger the fallback.
            if (jobsResponse.success) {
                val formsRepository = DbFormsRepository(
                    context.formsDB,
                    pendingFormDao,
                    prefsRepository,
                    app.api.apiFormsRepository
                )
                val pendingUpdatesSaved = formsRepository.updateForms(
                    jobsResponse.data,
                    jobsResponse.availableSurveyIds,
                    changedSinceDate,
                    newChangedDate
                )
                if (!pendingUpdatesSaved) {
                    // The repeat uses a since-date of 0, so the full form list is fetched and
                    // saved.
                    downloadForms(context, false)
                }
            }
        }
    }
}
