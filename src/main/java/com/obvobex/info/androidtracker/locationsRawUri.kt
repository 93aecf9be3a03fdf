/*
 * Writes the raw location log to a file named locations-raw.txt through storeTextToFile and
 * returns its result.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.tracking.log.StoredLogs

fun SettingsActivity.locationsRawUri(app: TrackerApp, logs: StoredLogs) = storeTextToFile(
    app, "locations-raw.txt", logs.locationRaw
)
