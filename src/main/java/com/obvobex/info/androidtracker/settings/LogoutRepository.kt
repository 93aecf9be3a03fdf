/*
 * Ends a user session: stops the incremental download service if it is running, clears session
 * preferences, records a logout event and deletes stored forms, points of interest, their groups
 * and user status data.
 */
package com.obvobex.info.androidtracker.settings

import android.content.Intent

import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.services.DownloadIncrementalService

import kotlinx.coroutines.runBlocking

class LogoutRepository(val app: TrackerApp) {

    fun logout() {
        if (TrackerApp.isServiceRunning(app, DownloadIncrementalService::class.java))
            // The broadcast is sent only when the service was found running, and carries just the
            // action "stop".
            app.sendBroadcast(Intent("stop"))
        app.resetSessionSharedPrefs()
        val event = TrackerEvent(TrackerEvent.Type.LOGOUT).setStatus(TrackerEvent.STATUS_OK)
        app.trackerDB.historyEventRepository.addEvent(event)
        app.formsDB.deleteAllForms()
        val db = AppDB.getInstance(app)

        val poiModule = PoiModule(app)

        // Each runBlocking waits for its deletion to finish before the next starts, so logout
        // blocks the calling thread until all four are done.
        runBlocking { poiModule.poiRepository.deletePois() }
        runBlocking { poiModule.poiGroupRepository.deletePoiGroups() }
        runBlocking { db.userStatusDao().clear() }
        runBlocking { db.userStatusRecordDao().clear() }
    }
}
