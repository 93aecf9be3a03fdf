/*
 * Writes the stored logs' location input text to a file named locations-input.txt through
 * storeTextToFile and returns its result.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.tracking.log.StoredLogs

fun SettingsActivity.locationsInputUri(app: TrackerApp, logs: StoredLogs) = storeTextToFile(
    app,
    "locations-input.txt",
    logs.locationInput
)
