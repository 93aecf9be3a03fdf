/*
 * Suspends while it fetches the stored log text tagged FORMS from ATLog.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.tracking.log.ATLog

internal suspend fun SettingsActivity.storedFormLogs(): String {
    return ATLog.getStoredLogsWithTag("FORMS")
}
