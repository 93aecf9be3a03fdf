/*
 * Dialog callback that ignores the dialog it receives and queues calendar-event deletion through
 * SyncJobsToCalendarWorker.enqueueDelete.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface
import com.obvobex.info.androidtracker.services.SyncJobsToCalendarWorker

internal object DeleteCalendarEventsConfirm : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        SyncJobsToCalendarWorker.enqueueDelete()
    }
}
