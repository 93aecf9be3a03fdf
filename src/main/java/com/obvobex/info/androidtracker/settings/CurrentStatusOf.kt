/*
 * Reads the current user status record, or null, from the app's user status repository.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.UserStatusRecord

internal suspend fun currentStatusOf(app: TrackerApp): UserStatusRecord? {
    return app.getUserStatusRepositoryInstance().getCurrentStatus()
}
