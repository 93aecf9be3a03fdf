/*
 * Asks the app database singleton, reached through the splash activity, to run its cleanup.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.AppDB

internal class CleanupAction(private val activity: SplashActivity) {

    suspend operator fun invoke() {
        AppDB.getInstance(activity).cleanup()
    }
}
