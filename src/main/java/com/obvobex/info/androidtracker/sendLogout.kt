/*
 * Sends a logout request through the app API and returns its string result.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp

suspend fun sendLogout(activity: TrackerActivity):String? {
    val app = activity.applicationContext as TrackerApp
    return app.api.sendLogoutRequest()
}
