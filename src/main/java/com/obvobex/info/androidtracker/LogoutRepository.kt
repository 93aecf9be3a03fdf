/*
 * Clears local session data on logout. It broadcasts a stop intent if the incremental download
 * service is running, resets the session prefs and logs a logout history event. It then deletes
 * forms, POIs, POI groups and user status data.
 */
package com.obvobex.info.androidtracker

import android.content.Intent
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.services.DownloadIncrementalService
import kotlinx.coroutines.runBlocking

class LogoutRepository(val app: TrackerApp) {

    fun logout() {
        if (TrackerApp.isServiceRunning(app, DownloadIncrementalService::class.java)) {
            app.sendBroadcast(Intent("stop"))
        }
        app.resetSessionSharedPrefs()
        val event = TrackerEvent(TrackerEvent.Type.LOGOUT).setStatus(0)
        app.trackerDB.historyEventRepository.addEvent(event)
        app.formsDB.deleteAllForms()

        val appDb = AppDB.getInstance(app)
        val poiModule = PoiModule(app)
        // Each runBlocking blocks the calling thread until its deletion finishes, so the four
        // deletions run one after another.
        runBlocking { poiModule.poiRepository.deletePois() }
        runBlocking { poiModule.poiGroupRepository.deletePoiGroups() }
        runBlocking { appDb.userStatusDao().clear() }
        runBlocking { appDb.userStatusRecordDao().clear() }
    }

}
