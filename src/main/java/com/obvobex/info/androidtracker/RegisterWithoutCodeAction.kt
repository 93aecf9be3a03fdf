/*
 * Registers the device by its unique ID alone, first refreshing the stored preferences from the
 * API.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.RegistrationResponse

internal class RegisterWithoutCodeAction(private val activity: SplashActivity) {

    suspend operator fun invoke(): RegistrationResponse {
        val app = activity.application as TrackerApp
        val prefs = app.api.getStsaPreferences()
        // A null preferences result keeps the current preferences, and registration still goes
        // ahead.
        if (prefs != null) {
            app.setPrefs(prefs)
        }
        return app.api.registerDeviceWithoutCode(app.uniqueID)
    }
}
