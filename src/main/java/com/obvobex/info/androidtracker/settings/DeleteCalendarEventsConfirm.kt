/*
 * Dialog button callback that queues deletion of calendar events through SyncJobsToCalendarWorker,
 * handing it the activity's application context.
 */
package com.obvobex.info.androidtracker.settings

import android.content.DialogInterface
import com.obvobex.info.androidtracker.services.SyncJobsToCalendarWorker

internal class DeleteCalendarEventsConfirm(private val activity: SettingsActivity) :
    (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        SyncJobsToCalendarWorker.enqueueDelete(activity.applicationContext)
    }
}
