/*
 * Mirrors locally stored jobs into a Google Calendar as a WorkManager background task, in one of
 * three modes chosen by an integer in the work input. The companion's enqueue functions build
 * one-time requests that need a connected network and carry that mode code, plus a local job id
 * for the single-job mode. doWork reads the code back and dispatches to the matching mode. The
 * modes read the account name, calendar id and sync flag from TrackerApp and make remote calls
 * through CalendarUtils. The create and delete paths also write the composed event id back to the
 * job row, or clear it.
 */
package com.obvobex.info.androidtracker.services

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.models.CalendarEventComposedId
import com.obvobex.info.androidtracker.models.JobEntity
import com.obvobex.info.androidtracker.utils.CalendarUtils

class SyncJobsToCalendarWorker(appContext: Context, workerParams: WorkerParameters) :
    Worker(appContext, workerParams) {

    /**
     * A missing work type falls back to the full create pass, and an unrecognised code finishes as
     * success without doing anything.
     */
    override fun doWork() = when (inputData.getInt(PARAM_WORK_TYPE, PARAM_CREATE_CODE)) {
        PARAM_DELETE_CODE -> deleteCalendarEvents()
        // -1 marks an absent job id, which createOrEditSingle treats as nothing to do.
        PARAM_CRATE_OR_EDIT_SINGLE_CODE -> createOrEditSingle(
            inputData.getLong(PARAM_LOCAL_JOB_ID, -1)
        )
        PARAM_CREATE_CODE -> createCalendarEvents()
        else -> Result.success()
    }

    private fun createOrEditSingle(localJobId: Long): Result {
        val context = applicationContext as TrackerApp
        val accountName = context.calendarAccountName
        val calendarId = context.calendarId
        val result = Result.success()
        // Returning success here means no retry is scheduled when sync is off, no calendar is
        // configured or the job id was missing.
        if (localJobId == -1L || !context.syncWithCalendarEnabled() || accountName == null || calendarId == null) {
            return result
        }
        val jobEntity = AppDB.getInstance(context).jobsDao().getJobByLocalId(localJobId)
        // A job deleted locally before the work ran leaves nothing to sync, so this also ends in
        // success.
        if (jobEntity != null)
            return createOrEditCalendarEventForJobEntity(jobEntity, accountName, calendarId)
        return result
    }

    /**
     * Updates the job's event only when its stored composed id belongs to the account and calendar
     * now configured, and otherwise creates a new event and stores its id. For example, after
     * switching to another calendar, a job holding an id from the old one gets a new event and its
     * stored id is replaced. A null event id becomes retry.
     */
    private fun createOrEditCalendarEventForJobEntity(
        jobEntity: JobEntity,
        accountName: String,
        calendarId: String
    ): Result {
        var result = Result.success()
        val context = applicationContext as TrackerApp
        val calendarService = CalendarUtils.createGoogleCalendarService(context, accountName)
        val eventComposedId = jobEntity.calendarEventComposedId
        if (eventComposedId != null && eventComposedId.equalsCalendarId(accountName, calendarId)) {
            val eventId = CalendarUtils.updateEventFromJob(
                context,
                calendarService,
                calendarId,
                eventComposedId.eventId,
                jobEntity
            )
            if (eventId == null) {
                result = Result.retry()
            }
        } else {
            val eventId = CalendarUtils.createEventFromJob(context, calendarService, calendarId, jobEntity)
            if (eventId != null) {
                jobEntity.calendarEventComposedId = CalendarEventComposedId(
                    accountName,
                    calendarId,
                    eventId
                )
                // Persisting the composed id makes the next run take the update branch instead of
                // creating a duplicate event.
                AppDB.getInstance(context).jobsDao().update(jobEntity)
            } else {
                result = Result.retry()
            }
        }
        return result
    }

    private fun deleteCalendarEvents(): Result {
        val context = applicationContext as TrackerApp
        val accountName = context.calendarAccountName
        val calendarId = context.calendarId
        var result = Result.success()
        // This pass continues only while calendar sync is switched off and an account and calendar
        // are still stored.
        if (context.syncWithCalendarEnabled() || accountName == null || calendarId == null) {
            return result
        }
        val jobsDao = AppDB.getInstance(context).jobsDao()
        val jobs = jobsDao.getAllWithCalendarId()
        if (jobs.isNotEmpty()) {
            val calendarService = CalendarUtils.createGoogleCalendarService(context, accountName)
            jobs.forEach { job ->
                val composedEventId = job.calendarEventComposedId
                if (composedEventId != null) {
                    // Remote deletion is attempted only for events recorded against the current
                    // account and calendar.
                    if (composedEventId.equalsCalendarId(accountName, calendarId)) {
                        val deletedEventId = CalendarUtils.deleteEventFromJob(
                            calendarService,
                            calendarId,
                            composedEventId.eventId
                        )
                        // A failed delete marks the run for retry, and the loop still goes on with
                        // the remaining jobs.
                        if (deletedEventId == null) {
                            result = Result.retry()
                        }
                    }
                    // The stored id is cleared for every job that had one, whether or not the
                    // remote delete happened or succeeded.
                    jobsDao.update(job.copy(calendarEventComposedId = null))
                }
            }
        }
        return result
    }

    private fun createCalendarEvents(): Result {
        val context = applicationContext as TrackerApp
        val accountName = context.calendarAccountName
        val calendarId = context.calendarId
        var result = Result.success()
        if (!context.syncWithCalendarEnabled() || accountName == null || calendarId == null) {
            return result
        }
        // Only open jobs with a start date are pushed, each through the same create-or-update path
        // as a single job.
        val jobs = AppDB.getInstance(context).jobsDao().getAllOpenAndWithStartDate()
        jobs.forEach { job ->
            val singleResult = createOrEditCalendarEventForJobEntity(job, accountName, calendarId)
            // Any non-success result is kept, so one failing job makes the whole pass retry, and
            // that re-runs every job.
            if (singleResult != Result.success()) {
                result = singleResult
            }
        }
        return result
    }

    companion object {
        private const val PARAM_WORK_TYPE = "workType"
        private const val PARAM_LOCAL_JOB_ID = "localJobId"

        private const val PARAM_CREATE_CODE = 1
        private const val PARAM_DELETE_CODE = 2
        private const val PARAM_CRATE_OR_EDIT_SINGLE_CODE = 3

        /**
         * The three enqueue functions differ only in their input data, and none uses a unique
         * name, so repeated calls queue independent runs.
         */
        fun enqueueCreateOrEditSingle(context: Context, localJobId: Long) {
            val inputData = Data.Builder()
                .putInt(PARAM_WORK_TYPE, PARAM_CRATE_OR_EDIT_SINGLE_CODE)
                .putLong(PARAM_LOCAL_JOB_ID, localJobId)
                .build()
            val request = OneTimeWorkRequest.Builder(SyncJobsToCalendarWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(inputData)
                .build()
            WorkManager
                .getInstance(context)
                .enqueue(request)
        }

        fun enqueueCreate(context: Context) {
            val inputData = Data.Builder()
                .putInt(PARAM_WORK_TYPE, PARAM_CREATE_CODE)
                .build()
            val request = OneTimeWorkRequest.Builder(SyncJobsToCalendarWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(inputData)
                .build()
            WorkManager
                .getInstance(context)
                .enqueue(request)
        }

        fun enqueueDelete(context: Context) {
            val inputData = Data.Builder()
                .putInt(PARAM_WORK_TYPE, PARAM_DELETE_CODE)
                .build()
            val request = OneTimeWorkRequest.Builder(SyncJobsToCalendarWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setInputData(inputData)
                .build()
            WorkManager
                .getInstance(context)
                .enqueue(request)
        }
    }

}
