/*
 * Sends the current time to the app's last-report channel and suspends until the channel accepts
 * it.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.app.TrackerApp

internal suspend fun sendLocationNow(app: TrackerApp) {
    app.lastReportTimeChannel.send(System.currentTimeMillis())
}
