/*
 * Exposes the app's tracking schedule to settings code as a suspend call.
 */
package com.obvobex.info.androidtracker.settings

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.TrackingSchedule

internal suspend fun trackingScheduleOf(app: TrackerApp): TrackingSchedule {
    return app.getTrackingSchedule()
}
