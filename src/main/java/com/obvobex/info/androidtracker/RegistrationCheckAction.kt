/*
 * Reports whether the device is registered, asking the server only while the cached flag is false
 * and a network is available.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp

internal class RegistrationCheckAction(private val app: TrackerApp) {

    suspend operator fun invoke(): Boolean {
        if (!app.isRegistered && app.isNetworkConnected) {
            try {
                val response = app.api.isRegistered(app.uniqueID)
                // Only a true answer sets the flag. A false answer or an exception leaves it
                // false, so the next call asks again.
                if (response) {
                    app.isRegistered = true
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return app.isRegistered
    }
}
