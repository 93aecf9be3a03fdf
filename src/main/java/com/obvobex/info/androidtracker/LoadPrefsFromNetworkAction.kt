/*
 * Refreshes the app's preferences from the server, but only while a network connection is
 * available. Login runs first and the preferences request follows it. Offline, nothing is changed.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.utils.NetworkUtils

internal class LoadPrefsFromNetworkAction(
    private val activity: SplashActivity
) {

    suspend operator fun invoke() {
        val app = activity.application as TrackerApp
        if (NetworkUtils.isNetworkConnected(app)) {
            app.api.login()
            app.setPrefs(app.api.getStsaPreferences())
        }
    }
}
