package com.obvobex.info.androidtracker.services

import android.app.IntentService
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteException
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.trackerDB
import java.util.Calendar

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class CleanDBService : IntentService("CleanDBService") {

    companion object {

        private const val ACTION_CLEAN_UP = "com.obvobex.info.androidtracker.services.action.CLEAN_UP"

        /**
         * Starts this service to clean up the database. If
         * the service is already performing a task this action will be queued.
         *
         * @see IntentService
         */
        fun startCleanUp(context: Context) {
            val intent = Intent(context, CleanDBService::class.java).apply {
                action = ACTION_CLEAN_UP
            }
            context.startService(intent)
        }

    }

    /**
     * Null intents and other actions are ignored.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (intent != null && ACTION_CLEAN_UP == intent.action)
            handleCleanUp()
    }

    private fun handleCleanUp() {
        // A SQLite failure here is only logged, so the check-in purge below still runs.
        try {
            this.trackerDB.clean()
        } catch (e: SQLiteException) {
            e.printStackTrace()
        }
        // Deletes check-ins older than three calendar months from now, so recent ones stay.
        Calendar.getInstance().let { calendar ->
            calendar.add(Calendar.MONTH, -3)
            AppDB.getInstance(this).checkInDao().deleteIfIsBefore(calendar.timeInMillis)
        }
    }

}
