/*
 * Suspending wrapper that only calls loadStatusRecord on the activity.
 */
package com.obvobex.info.androidtracker

suspend fun loadStatusRecordOnCreate(activity: TrackerActivity) {
    activity.loadStatusRecord()
}
