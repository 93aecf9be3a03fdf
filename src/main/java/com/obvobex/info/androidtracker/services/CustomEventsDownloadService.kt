/*
 * Runs a foreground download of custom event reasons from the app's API into the local database.
 * exec starts the service only while the shared running flag is false. onHandleIntent checks
 * network and credentials, then blocks on downloadAndStoreCustomEventReasons and clears the flag
 * afterwards.
 */
package com.obvobex.info.androidtracker.services

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.anko.intentFor

class CustomEventsDownloadService: NotificationDownloadService("custom_events_download_service") {

    companion object {

        /**
         * Written by exec on the caller's thread and by the service's handler.
         */
        @Volatile
        var running = false

        @Synchronized
        fun exec(context: Context) {
            if(!running) {
                // Set before starting, so a second synchronized exec call made meanwhile does
                // nothing.
                running = true
                try {
                    ContextCompat.startForegroundService(context, context.intentFor<CustomEventsDownloadService>())
                } catch (e: Exception) {
                    // Cleared when the start throws, so a later exec can try again; the exception
                    // still reaches the caller.
                    running = false
                    throw e
                }
            }
        }

        private const val NOTIFICATION_ID = 126

        suspend fun downloadAndStoreCustomEventReasons(context: Context) {
            withContext(Dispatchers.IO) {
                (context.applicationContext as TrackerApp)
                        .api
                        .apiCustomEventReasonsRepository
                        .fetchCustomEvents().run {
                    // The stored reasons are replaced only when the response reports success.
                    if(success) {
                        AppDB.getInstance(context).customEventReasonsDao().run {
                            data.map { it.toCustomEventReasonEntity() }.let { deleteAndInsert(it) }
                        }
                    }
                }
            }
        }

    }

    override val notificationId = NOTIFICATION_ID

    override fun buildNotification(): Notification = buildDownloadNotification(R.string.custom_events_downloading_notification_title)

    override fun onHandleIntent(intent: Intent?) {
        (application as TrackerApp).run {
            if(isNetworkConnected) {
                running = true
                if(!userCredentialsRepository.validCredentials()) {
                    stopSelf()
                } else {
                    // Blocks until the download ends, so running stays true for its whole length.
                    runBlocking {
                        try {
                            downloadAndStoreCustomEventReasons(this@CustomEventsDownloadService.applicationContext)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }
                }
            }
        }
        // Reached after every branch handled above, including no network and invalid credentials.
        running = false
    }

}
