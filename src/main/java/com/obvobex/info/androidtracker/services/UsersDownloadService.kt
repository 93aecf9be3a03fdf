/*
 * Downloads the user list from the API and stores it through the app's user repository, as a
 * foreground service with a download notification. exec decides whether to start it, which happens
 * only when no run is in progress and the call is either forced or at least three hours have
 * passed since the last stored update. onHandleIntent checks the network and credentials, then
 * blocks on the suspend download while the shared running flag is set.
 */
package com.obvobex.info.androidtracker.services

import android.app.Notification
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals

class UsersDownloadService : NotificationDownloadService("users_download_service") {
    companion object {
        private const val NOTIFICATION_ID = 127
        /**
         * 10,800,000 ms, compared in exec against the repository's last update timestamp.
         */
        private const val THREE_HOURS = 1000L * 60 * 60 * 3
        var running: Boolean = false

        fun exec(context: Context, force: Boolean = false) {
            val app = context.applicationContext as TrackerApp
            val lastUpdateTimestamp = app.appUsersRepository.getLastUpdateTimestamp()
            val now = System.currentTimeMillis()
            val threeHoursHavePassed = now - lastUpdateTimestamp >= THREE_HOURS
            // Example: with the last update two hours ago and force false, 7,200,000 < 10,800,000,
            // so nothing starts.
            if (!running && (force || threeHoursHavePassed)) {
                ContextCompat.startForegroundService(
                    context,
                    AnkoInternals.createIntent(context, UsersDownloadService::class.java, arrayOf<Pair<String, Any?>>())
                )
            }
        }

        suspend fun downloadAndStoreUsers(context: Context) {
            withContext(Dispatchers.IO) {
                val app = context.applicationContext as TrackerApp
                val response = app.api.apiUsersRepository.fetchUsers()
                // An unsuccessful response leaves the stored users unchanged.
                if (response.success) {
                    app.appUsersRepository.updateUsers(response.data)
                }
            }
        }
    }

    public override val notificationId = NOTIFICATION_ID

    override fun buildNotification(): Notification =
        buildDownloadNotification(R.string.users_downloading_notification_title)

    override fun onHandleIntent(intent: Intent?) {
        val app = application as TrackerApp
        // Without a network connection the intent is dropped and the flag is simply reset below.
        if (app.isNetworkConnected) {
            running = true
            if (!app.userCredentialsRepository.validCredentials()) {
                running = false
                stopSelf()
            } else {
                // runBlocking holds the handler thread until the IO work ends, so running stays
                // true for the whole download, and only an IOException is caught here.
                runBlocking {
                    try {
                        downloadAndStoreUsers(applicationContext)
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
            }
        }
        running = false
    }

}
