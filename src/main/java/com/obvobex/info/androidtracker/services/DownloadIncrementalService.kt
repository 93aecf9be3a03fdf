/*
 * Downloads POIs from the server in pages of 1000 and syncs them into the local repository: active
 * POIs are added and deactivated ones are removed. Before paging, it refreshes the POI JSON schema
 * and replaces all stored POI groups with the server's geofence groups. The companion's running
 * flag is true while a download is in progress, and exec skips starting the service while it is
 * set. createChannel, buildNotification and notificationId supply the ongoing foreground
 * notification to the base class. The offline flag and changed date are saved only when every page
 * loads without an IOException.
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

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.utils.toPoiList

import java.io.IOException

import kotlinx.coroutines.runBlocking

import org.jetbrains.anko.intentFor

/**
 * Background service to download new pois.
 */
class DownloadIncrementalService : ForegroundIntentService("download_pois_service") {

    override fun onHandleIntent(intent: Intent?) {
        val app = (application as TrackerApp)
        val downloadPoisPrefs = DownloadPrefsRepository.fromContext(applicationContext)

        // With invalid credentials the service stops at once, leaving running and the download
        // prefs untouched.
        if (!app.userCredentialsRepository.validCredentials()) {
            stopSelf()
            return
        }

        if (app.isNetworkConnected) {
            // Mark service as running
            running = true

            val module = PoiModule(this@DownloadIncrementalService)
            val poiRepository: LibraryPoiRepository = module.poiRepository
            val hasPois: Boolean = runBlocking { poiRepository.hasPois() }
            // Date filtering needs local POIs to compare against, so an empty store forces a full
            // download even if the intent asked for a filter.
            val filterByDate: Boolean =
                hasPois && (intent?.getBooleanExtra(FILTER_BY_DATE, false) ?: false)

            // running was already set to true above, so it must be reset on this early return or
            // later exec calls would be skipped.
            if (!app.userCredentialsRepository.validCredentials()) {
                stopSelf()
                running = false
                return
            }

            // Only fetch changes since the last completed download when filtering by date
            val changedSinceDate = if (filterByDate) {
                downloadPoisPrefs.poisChangedDate
            } else {
                0L
            }
            // The timestamp is in seconds and is captured before any page is fetched, so POIs
            // changed during the download fall after the saved date.
            val newChangedDate = System.currentTimeMillis() / 1000

            runBlocking {
                app.api.poisJsonSchemaRepository.updatePoisJsonSchema()
            }
            app.api.getGeofenceGroups()?.let {
                runBlocking {
                    module.poiGroupRepository.deleteAllAndInsert(it)
                }
            }

            // pageNbr is post-incremented in the call, so the first request asks for page 0.
            var pageNbr = 0
            var downloadCompleted = false
            try {
                // A full page means more may follow. For example, 2500 POIs come back as 1000,
                // 1000 and 500, and the short page ends the loop; with exactly 2000, page 2 comes
                // back empty and the break ends it.
                do {
                    val fetchedPois =
                        app.api.downloadPois(1000, pageNbr++, changedSinceDate)
                    if (fetchedPois.isEmpty()) {
                        break
                    }
                    // Only deactivated == 0 counts as active; any other value sends the POI to
                    // removePois.
                    val (activePois, inactivePois) = fetchedPois.partition {
                        it.deactivated == 0
                    }

                    runBlocking {
                        activePois.toPoiList().let {
                            poiRepository.addPoisFromServer(it)
                        }
                    }

                    runBlocking {
                        inactivePois.toPoiList().let {
                            poiRepository.removePois(it)
                        }
                    }
                } while (fetchedPois.size >= 1000)

                downloadCompleted = true
            } catch (e: IOException) {
                // Only IOException is caught, so the stored changed date stays as it was and the
                // next filtered run asks again from that older date.
                Log.d("Pois Job: FAILED")
                e.printStackTrace()
            }

            if (downloadCompleted) {
                downloadPoisPrefs.isPoisOffline = true
                downloadPoisPrefs.poisChangedDate = newChangedDate
            }
        }

        // Reached both after a finished or failed download and when there is no network.
        running = false
    }


    override fun createChannel() {
        // Notification channels exist only from Android O onward; older versions need none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager =
                getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val name: String = getString(R.string.notification_channel_name)
            val description: String = getString(R.string.notification_channel_description)

            NotificationChannel(
                NOTIFICATION_CHANNEL_DOWNLOAD_SYNC, name, NotificationManager.IMPORTANCE_LOW
            ).apply {
                this.description = description
                lightColor = ContextCompat.getColor(this@DownloadIncrementalService, R.color.theme_blue_light)

                notificationManager.createNotificationChannel(this)
            }
        }
    }


    /**
     * setProgress(0, 0, true) shows an indeterminate bar, since the total number of pages is not
     * known in advance.
     */
    override fun buildNotification(): Notification {
        val notificationBuilder = NotificationCompat.Builder(
            this,
            NOTIFICATION_CHANNEL_DOWNLOAD_SYNC
        ).setOngoing(true)
            .setContentTitle(getString(R.string.downloading_notification_title))
            .setSmallIcon(R.drawable.ic_download)
            .setLargeIcon(
                BitmapFactory.decodeResource(
                    resources, R.drawable.ic_onesignal_large_icon_default
                )
            )
            .setColor(ContextCompat.getColor(this, R.color.theme_darkblue))
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setProgress(0, 0, true)

        return notificationBuilder.build()
    }


    override val notificationId = NOTIFICATION_ID


    companion object {

        const val ACTION_STOP = "stop"
        private const val NOTIFICATION_ID = 123
        private const val NOTIFICATION_CHANNEL_DOWNLOAD_SYNC = "download_sync_id"
        private const val FILTER_BY_DATE = "filter_by_date"

        /**
         * Helps to avoid exec-ing if not needed.
         */
        var running = false

        /**
         * filterByDate travels as an intent extra and is read back in onHandleIntent.
         */
        fun exec(context: Context, filterByDate: Boolean = false) {
            if (!running) {
                ContextCompat.startForegroundService(
                    context,
                    context.intentFor<DownloadIncrementalService>(
                        FILTER_BY_DATE to filterByDate
                    )
                )
            }
        }
    }
}
