/*
 * Gives TrackerActivity a suspend function that looks up a custom event reason by Int id. Each
 * call builds a fresh repository over the DAO from AppDB.getInstance.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CustomEventReasonEntity
import com.obvobex.info.androidtracker.db.DbCustomEventReasonsRepository

internal val TrackerActivity.loadEventReason: suspend (Int) -> CustomEventReasonEntity?
    get() = {
        val customEventReasonsDao = AppDB.getInstance(this).customEventReasonsDao()
        DbCustomEventReasonsRepository(customEventReasonsDao).getById(it)
    }
