/*
 * Runs in the background to link pending forms to the job IDs stored inside their JSON responses.
 * Each pending form that has no job or GUID is parsed, and its job_id is read. A form is kept only
 * if its job is missing locally or is completed under the workflow's statuses. A later form with
 * the same job and survey ID as a kept one is marked for deletion. Kept forms then get their job
 * ID written back, and the nearest pending history event with the form's name is marked uploaded.
 * enqueue schedules a single run.
 */
package com.obvobex.info.androidtracker.services

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.db.toJobStatus
import com.obvobex.info.androidtracker.models.CompletedForm
import org.json.JSONException
import org.json.JSONObject

class FindCompletedFormsFromCompletedJobs(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams) {

    override fun doWork(): Result {
        val appDB = AppDB.getInstance(applicationContext)
        val jobsDao = appDB.jobsDao()
        // The statuses are loaded once here and reused for the completion check of every job in
        // the loop below.
        val workflowStatuses = appDB.jobStatusesDao()
            .filteredByWorkflow(1)
            .map { it.toJobStatus() }

        val pendingForms = applicationContext.formsDB.allPendingWithoutJobOrGuid()
        val jobIdToForms = mutableMapOf<Long, MutableList<CompletedForm>>()
        val formsToDelete = mutableListOf<CompletedForm>()

        pendingForms.forEach { form ->
            try {
                val jsonObj = JSONObject(form.response)
                // optLong gives -1 when the key is absent or not numeric, so the positive check
                // below skips those forms, as well as a job_id of 0.
                val jobId = jsonObj.optLong("job_id", -1)
                if (jobId > 0) {
                    val existingForms = jobIdToForms.getOrPut(jobId) { mutableListOf() }
                    val existingSameSurveyIdForm =
                        existingForms.firstOrNull { it.surveyID == form.surveyID }
                    // A form is a duplicate only when it matches a form already kept. For example,
                    // two forms with job_id 7 and survey 3 on a completed job give one linked form
                    // and one deleted form. If job 7 is not completed, neither form is kept, so
                    // neither is deleted.
                    if (existingSameSurveyIdForm != null) {
                        formsToDelete.add(form)
                    } else {
                        val job = jobsDao.getJobById(jobId)
                        // A job that is not in the local DB counts the same as a completed one, so
                        // its form is still linked.
                        if (job == null || job.isCompleted(workflowStatuses)) {
                            existingForms.add(form)
                            jobIdToForms[jobId] = existingForms
                        }
                    }
                }
            } catch (e: JSONException) {
                // A form whose response is malformed JSON is skipped and stays pending.
                e.printStackTrace()
            }
        }

        // getOrPut also adds empty lists for jobs that are not completed; those entries loop over
        // nothing here.
        jobIdToForms.entries.forEach { (jobId, forms) ->
            forms.forEach {
                applicationContext.formsDB.updateJobIdByFormResponseId(it.id, jobId)
                applicationContext.trackerDB.historyEventRepository
                    .updateNearestPendingFormEventByTitleToUploaded(it.name)
            }
        }

        // clean up forms where there are multiple forms for the same job and survey id
        formsToDelete.forEach { form ->
            applicationContext.formsDB.deletePendingForm(form.id)
        }

        return Result.success()
    }

    companion object {
        /**
         * The request has no constraints, and each call enqueues a new, independent request.
         */
        fun enqueue(context: Context) {
            val workRequest =
                OneTimeWorkRequest.Builder(FindCompletedFormsFromCompletedJobs::class.java).build()
            WorkManager.getInstance(context).enqueue(workRequest)
        }
    }
}
