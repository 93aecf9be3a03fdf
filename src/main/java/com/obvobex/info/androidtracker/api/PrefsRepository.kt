/*
 * Stores and reads Preferences through the TrackerApp instance. Storing null is ignored, so the
 * current preferences stay unchanged.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.repository.model.Preferences

class PrefsRepository(private val app: TrackerApp) {

    fun storePrefs(prefs: Preferences?) {
        if (prefs != null) {
            app.setPrefs(prefs)
        }
    }

    fun getPrefs(): Preferences? {
        return app.getPrefs()
    }
}
