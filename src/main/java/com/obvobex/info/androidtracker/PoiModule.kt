/*
 * Builds the POI repositories for a context from the AppDB singleton and the history-event
 * repository owned by TrackerApp. Both repositories share that database and history repository,
 * and each is created only on first access.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository

class PoiModule(val context: Context) {

    val db: AppDB = AppDB.getInstance(context)

    val historyEventRepository: HistoryEventRepository

    val poiRepository: LibraryPoiRepository by lazy {
        LibraryPoiRepository(db.poiDao(), db.retryEntityDao(), db.poiImageDao(), historyEventRepository)
    }

    val poiGroupRepository: LibraryPoiGroupRepository by lazy {
        LibraryPoiGroupRepository(context, db.poiGroupDao(), db.retryEntityDao(), historyEventRepository)
    }

    init {
        // This runs at construction, before either lazy repository can be read, so both receive
        // it; the cast throws ClassCastException if the application is not a TrackerApp.
        historyEventRepository = (context.applicationContext as TrackerApp).trackerDB.historyEventRepository
    }
}
