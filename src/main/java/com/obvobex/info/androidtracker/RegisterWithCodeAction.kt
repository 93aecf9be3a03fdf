/*
 * Sends the registration code with the app's unique ID to the API and returns the API's
 * registration response unchanged.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.RegistrationResponse

/**
 * Registers the device with the given registration code.
 */
internal class RegisterWithCodeAction(
    private val activity: SplashActivity,
    private val registrationCode: String
) {

    suspend operator fun invoke(): RegistrationResponse {
        // The cast fails with ClassCastException if the activity's application is not a
        // TrackerApp.
        val app = activity.application as TrackerApp
        return app.api.registerDeviceWithCode(registrationCode, app.uniqueID)
    }
}
