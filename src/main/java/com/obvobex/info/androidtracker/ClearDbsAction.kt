/*
 * Empties local storage in a fixed order: the tracker and forms databases, then jobs and check-ins
 * in the app database, then Pois and Poi groups. Each call suspends in turn, so an exception from
 * one step skips all later steps.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB

private class ClearDbsAction(private val app: TrackerApp) {

    suspend operator fun invoke() {
        app.trackerDB.clearEverything()
        app.formsDB.deleteAllForms()
        val appDB = AppDB.getInstance(app)
        appDB.jobsDao().deleteAll()
        appDB.checkInDao().deleteAll()
        // A new PoiModule is built from the app only to reach its two repositories.
        val module = PoiModule(app)
        module.poiRepository.deletePois()
        module.poiGroupRepository.deletePoiGroups()
    }
}
