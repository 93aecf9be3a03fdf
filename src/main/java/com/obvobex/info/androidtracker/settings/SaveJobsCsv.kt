/*
 * Writes jobs CSV text to jobs.csv through storeTextToFile and returns the resulting Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp

fun SettingsActivity.saveJobsCsv(
    app: TrackerApp,
    jobsStr: String
): Uri {
    return storeTextToFile(app, "jobs.csv", jobsStr)
}
