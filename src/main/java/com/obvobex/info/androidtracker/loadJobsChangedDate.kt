/*
 * Reads the stored jobs-changed date from the app preferences through a new
 * DownloadPrefsRepository.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp

suspend fun loadJobsChangedDate(app: TrackerApp): Long {
    return DownloadPrefsRepository(app.preferences).jobsChangedDate
}
