/*
 * Writes pending-forms CSV text to pending.csv through storeTextToFile and returns the resulting
 * Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp

fun SettingsActivity.savePendingFormsCsv(
    app: TrackerApp,
    pendingStr: String
): Uri {
    return storeTextToFile(app, "pending.csv", pendingStr)
}
