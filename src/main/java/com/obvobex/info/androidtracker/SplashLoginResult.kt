package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.repository.model.Preferences

/**
 * Perform a login call; populate `app.prefs` on success.
 * Returns true if prefs were loaded; false otherwise.
 */
internal fun SplashActivity.tryLoginResult(): Boolean {
    val app = application as TrackerApp
    app.api.login()
    // Success is judged only by stsaPreferences being non-null after login().
    val stsaPreferences: Preferences? = app.api.getStsaPreferences()
    return if (stsaPreferences != null) {
        app.setPrefs(stsaPreferences)
        true
    } else {
        // app.prefs keeps its earlier value here.
        false
    }
}
