/*
 * Writes the locationInput text of the given StoredLogs to locations-input.txt through
 * storeTextToFile and returns the resulting Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.tracking.log.StoredLogs

internal fun SettingsActivity.saveLocationsInput(app: TrackerApp, logs: StoredLogs): Uri {
    return storeTextToFile(app, "locations-input.txt", logs.locationInput)
}
