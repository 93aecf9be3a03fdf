/*
 * Writes completed-forms CSV to completed.csv through storeTextToFile and returns the resulting
 * Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp

fun SettingsActivity.saveCompletedFormsCsv(
    app: TrackerApp,
    completedStr: String
): Uri {
    return storeTextToFile(app, "completed.csv", completedStr)
}
