/*
 * Loads one job on a background thread, then fills in its details, custom fields and form buttons,
 * and lets the user move it to another status. Each form button fetches the full form definition
 * and starts the form wizard. The wizard's result is stored as a completed form and collected in
 * formResults, which survives recreation through the saved state. Changing the status passes the
 * job, the chosen status, every collected form result and the last known location to the
 * repository in one call, and the screen closes on success. The loading coroutine is kept so that
 * a form result arriving early waits until the job is present.
 */
package info.obvobex.lib.jobs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import info.obvobex.formslib.models.FormDef
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.repository.FormsModule
import info.obvobex.formslib.wizard.FormActivity2
import info.obvobex.lib.jobs.adapters.timeText
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.repository.JobsModule
import info.obvobex.lib.jobs.repository.UpdateJobStatusResult
import info.obvobex.mapskit.MapsKitModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * One job, found by its server id (extra_job_server_id) or, for a job not sent yet, by its local id:
 * its details, its forms to fill, and a change of its status to one of the statuses for its job type.
 * The forms filled here are stored as completed forms and handed with the status change.
 */
class JobActivity : AppCompatActivity() {

    companion object {
        private const val EXTRA_JOB_SERVER_ID = "extra_job_server_id"
        private const val EXTRA_JOB_LOCAL_ID = "extra_job_local_id"
        /**
         * Request code for the form wizard; onActivityResult ignores results that come back under
         * any other code.
         */
        private const val REQUEST_FORM = 1
        private const val STATE_FORM_RESULTS = "form_results"

        fun intent(context: Context, job: Job): Intent = Intent(context, JobActivity::class.java).apply {
            val serverId = job.id
            // A job with a server id is looked up by it; only a job without one falls back to its
            // local id, so exactly one of the two extras is set.
            if (serverId != null) putExtra(EXTRA_JOB_SERVER_ID, serverId) else putExtra(EXTRA_JOB_LOCAL_ID, job.localId)
        }
    }

    /**
     * The application must implement JobsModule and FormsModule; these getters cast on each access
     * and throw if it does not.
     */
    private val jobsModule get() = application as JobsModule
    private val formsRepository get() = (application as FormsModule).formsRepository
    /**
     * Null when the application is not a MapsKitModule; this is the location handed to the form
     * wizard and to the status change.
     */
    private val lastLocation get() = (application as? MapsKitModule)?.getLastLocation()
    private lateinit var job: Job
    /**
     * The coroutine that loads the job. onActivityResult joins it before touching job, because
     * after recreation a form result can be delivered while the load is still running.
     */
    private var loading: kotlinx.coroutines.Job? = null
    /**
     * Form results collected since the screen opened, in the order the forms were finished; all of
     * them go with the next status change.
     */
    private val formResults = ArrayList<FormResult>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_jobs_activity_job)
        setTitle(R.string.lib_jobs_job)
        (savedInstanceState?.getSerializable(STATE_FORM_RESULTS) as? ArrayList<FormResult>)?.let(formResults::addAll)

        loading = lifecycleScope.launch {
            val repository = jobsModule.jobsRepository
            val found = withContext(Dispatchers.IO) {
                // The server id extra wins whenever it is present; the local id is read only for
                // jobs that have no server id.
                if (intent.hasExtra(EXTRA_JOB_SERVER_ID)) repository.getJobByServerId(intent.getLongExtra(EXTRA_JOB_SERVER_ID, 0))
                else repository.getJobByLocalId(intent.getLongExtra(EXTRA_JOB_LOCAL_ID, 0))
            }
            // A job that is no longer stored on the device closes the screen with a message, and
            // job stays uninitialized.
            if (found == null) {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_job_not_found, Toast.LENGTH_LONG).show()
                finish()
                return@launch
            }
            job = found
            // Details and the status spinner come first, then the custom fields and the form
            // buttons, each of which suspends while its data loads on IO.
            show(jobsModule.jobStatusesRepository.getJobStatusesList())
            showCustomFields()
            showForms()
        }
    }

    /** The forms filled so far stay with the screen when it is recreated, until the status change takes them. */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable(STATE_FORM_RESULTS, formResults)
    }

    private fun show(statuses: List<JobStatus>) {
        findViewById<TextView>(R.id.txtJobObjective).text = job.objective
        findViewById<TextView>(R.id.txtJobDescription).text = job.description
        findViewById<TextView>(R.id.txtJobTime).text = job.timeText()
        findViewById<TextView>(R.id.txtJobAddress).text = job.address
        findViewById<TextView>(R.id.txtJobContact).text =
            listOfNotNull(job.contactName, job.contactEmail, job.contactPhone).filter { it.isNotBlank() }.joinToString("\n")
        // job.status is an Int id and JobStatus.id is a Long, hence the conversion; a status
        // missing from the list leaves the text empty.
        findViewById<TextView>(R.id.txtJobStatus).text = statuses.firstOrNull { it.id == job.status.toLong() }?.name

        // Statuses limited to job types offer themselves only to jobs of those types.
        val choices = statuses.filter { it.jobTypeIds.isEmpty() || it.jobTypeIds.contains(job.jobTypeId) }
        val spinner = findViewById<Spinner>(R.id.spnJobStatus)
        spinner.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, choices.map { it.name })
        // indexOfFirst gives -1 when the job's current status is not among the choices, for
        // example when that status is limited to another job type; coerceAtLeast(0) then
        // preselects the first choice.
        spinner.setSelection(choices.indexOfFirst { it.id == job.status.toLong() }.coerceAtLeast(0))
        findViewById<Button>(R.id.btnChangeStatus).setOnClickListener {
            // getOrNull guards against an empty list, where the spinner reports no valid position
            // and the click does nothing.
            choices.getOrNull(spinner.selectedItemPosition)?.let { changeStatus(it) }
        }
    }

    private fun changeStatus(status: JobStatus) {
        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // All forms filled here travel with this single call, together with the location,
                // which may be null.
                jobsModule.jobsRepository.storeJob(job, status, formResults, lastLocation)
            }
            // On success the screen closes; on any other result it stays open with its forms kept,
            // so the user can try again.
            if (result is UpdateJobStatusResult.Success) {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_status_changed, Toast.LENGTH_SHORT).show()
                finish()
            } else {
                Toast.makeText(this@JobActivity, R.string.lib_jobs_status_not_changed, Toast.LENGTH_LONG).show()
            }
        }
    }

    /** The job's custom fields that hold a value, each under its title in the schema, as the POI screen shows a POI's. */
    private suspend fun showCustomFields() {
        // A value counts as empty when its text form is blank; a job with no remaining values
        // skips the schema lookup altogether.
        val fields = job.customFields.orEmpty().filterValues { it.toString().isNotBlank() }
        if (fields.isEmpty()) return
        val properties = withContext(Dispatchers.IO) {
            jobsModule.jobsJsonSchemaRepository.getJobsJsonSchemaRepository()
        }?.properties.orEmpty()
        val layout = findViewById<LinearLayout>(R.id.customFieldsLayout)
        fields.forEach { (key, value) ->
            val row = View.inflate(this, R.layout.poi_extra_layout, null)
            row.findViewById<TextView>(R.id.txtExtraTitle).text = properties[key]?.title ?: key
            row.findViewById<TextView>(R.id.txtExtraValue).text = value.toString()
            layout.addView(row)
        }
    }

    /** One button per form of the job; a button opens its form. */
    private suspend fun showForms() {
        val forms = withContext(Dispatchers.IO) { formsRepository.retrieveSimplifiedFormsSummaryByIds(job.formIds) }
        // Only the label is hidden; the empty layout stays in place.
        if (forms.isEmpty()) findViewById<View>(R.id.txtFormsLabel).visibility = View.GONE
        val layout = findViewById<LinearLayout>(R.id.formsLayout)
        forms.forEach { form ->
            layout.addView(Button(this).apply {
                text = form.title
                setOnClickListener { openForm(form) }
            })
        }
    }

    private fun openForm(form: FormSummaryDAO) {
        lifecycleScope.launch {
            val summary = withContext(Dispatchers.IO) { formsRepository.retrieveCompleteFormSummary(form.serverID) }
            // When the summary or its JSON is missing, or generateForm returns null, the tap does
            // nothing.
            val formDef = FormDef.generateForm(summary?.json) ?: return@launch
            startActivityForResult(FormActivity2.intent(this@JobActivity, formDef, lastLocation), REQUEST_FORM)
        }
    }

    /**
     * A filled form is stored as a completed form at the job's POI; its response goes with the next
     * status change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a finished wizard run that returned data is taken; cancelled runs and other request
        // codes are ignored.
        if (requestCode != REQUEST_FORM || resultCode != RESULT_OK || data == null) return
        val formId = data.getLongExtra("id", 0)
        val name = data.getStringExtra("name").orEmpty()
        val timestamp = data.getLongExtra("timestamp", 0)
        // A result without responses is dropped; a missing id or timestamp defaults to 0, and a
        // missing name to empty.
        val response = data.getStringExtra("extra_responses") ?: return
        lifecycleScope.launch {
            // Waits for the job load started in onCreate; join returns at once when the load is
            // already done.
            loading?.join()
            // The load may have found no job and finished the screen, in which case the form
            // result is not stored.
            if (!::job.isInitialized) return@launch
            val responseId = withContext(Dispatchers.IO) {
                // The completed form is attached to both the server and the local POI id of the
                // job; the returned id is what identifies the response in FormResult.
                formsRepository.insertCompletedForm(formId, name, timestamp, response, job.poiId, job.localPoiId)
            }
            formResults.add(FormResult(responseId, name, timestamp))
        }
    }
}
