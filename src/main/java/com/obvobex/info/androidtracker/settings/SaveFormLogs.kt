/*
 * Writes the form log text to logs.txt through storeTextToFile and returns the resulting Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp

fun SettingsActivity.saveFormLogs(
    app: TrackerApp,
    formLogs: String
): Uri {
    return storeTextToFile(app, "logs.txt", formLogs)
}
