package info.obvobex.lib.jobs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import info.obvobex.formslib.repository.FormsModule
import info.obvobex.lib.jobs.adapters.timeText
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.repository.JobsModule
import info.obvobex.lib.jobs.repository.UpdateJobStatusResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One job, found by its server id (extra_job_server_id) or, for a job not sent yet, by its local id:
 * its details and forms, and a change of its status to one of the statuses for its job type.
 */
class JobActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_JOB_SERVER_ID = "extra_job_server_id"
        private const val EXTRA_JOB_LOCAL_ID = "extra_job_local_id"

        fun intent(context: Context, job: Job): Intent = Intent(context, JobActivity::class.java).apply {
            val serverId = job.id
            if (serverId != null) putExtra(EXTRA_JOB_SERVER_ID, serverId) else putExtra(EXTRA_JOB_LOCAL_ID, job.localId)
        }
    }

    private val jobsModule get() = application as JobsModule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_jobs_activity_job)
        setTitle(R.string.lib_jobs_job)

        lifecycleScope.launch {
            val repository = jobsModule.jobsRepository
            val job = withContext(Dispatchers.IO) {
                if (intent.hasExtra(EXTRA_JOB_SERVER_ID)) repository.getJobByServerId(intent.getLongExtra(EXTRA_JOB_SERVER_ID, 0))
                else repository.getJobByLocalId(intent.getLongExtra(EXTRA_JOB_LOCAL_ID, 0))
            }
            if (job == null) {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_job_not_found, Toast.LENGTH_LONG).show()
                finish()
                return@launch
            }
            val statuses = jobsModule.jobStatusesRepository.getJobStatusesList()
            show(job, statuses)
            showForms(job)
        }
    }

    private fun show(job: Job, statuses: List<JobStatus>) {
        findViewById<TextView>(R.id.txtJobObjective).text = job.objective
        findViewById<TextView>(R.id.txtJobDescription).text = job.description
        findViewById<TextView>(R.id.txtJobTime).text = job.timeText()
        findViewById<TextView>(R.id.txtJobAddress).text = job.address
        findViewById<TextView>(R.id.txtJobContact).text =
            listOfNotNull(job.contactName, job.contactEmail, job.contactPhone).filter { it.isNotBlank() }.joinToString("\n")
        findViewById<TextView>(R.id.txtJobStatus).text = statuses.firstOrNull { it.id == job.status.toLong() }?.name

        // Statuses limited to job types offer themselves only to jobs of those types.
        val choices = statuses.filter { it.jobTypeIds.isEmpty() || it.jobTypeIds.contains(job.jobTypeId) }
        val spinner = findViewById<Spinner>(R.id.spnJobStatus)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, choices.map { it.name })
        spinner.setSelection(choices.indexOfFirst { it.id == job.status.toLong() }.coerceAtLeast(0))
        findViewById<Button>(R.id.btnChangeStatus).setOnClickListener {
            choices.getOrNull(spinner.selectedItemPosition)?.let { changeStatus(job, it) }
        }
    }

    private fun changeStatus(job: Job, status: JobStatus) {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                jobsModule.jobsRepository.storeJob(job, status, emptyList(), null)
            }
            if (result is UpdateJobStatusResult.Success) {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_status_changed, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_status_not_changed, Toast.LENGTH_LONG).show()
            }
        }
    }

    private suspend fun showForms(job: Job) {
        val forms = withContext(Dispatchers.IO) {
            (application as? FormsModule)?.formsRepository?.retrieveSimplifiedFormsSummaryByIds(job.formIds).orEmpty()
        }
        if (forms.isEmpty()) {
            findViewById<View>(R.id.txtFormsLabel).visibility = View.GONE
        }
        findViewById<TextView>(R.id.txtJobForms).text = forms.joinToString("\n") { it.title }
    }
}
