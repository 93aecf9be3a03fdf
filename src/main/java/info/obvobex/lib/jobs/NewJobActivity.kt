/*
 * Collects a new job's fields from the form, checks them and hands them to the repository's
 * createJob on a background thread. The assignee spinner and the inputs for required custom fields
 * are built once the users and the schema have loaded. save reads them back through the users list
 * and customFieldViews. The status is looked up when saving, and the screen closes unless the
 * repository reports an overlap or a job with the same name.
 */
package info.obvobex.lib.jobs

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import info.obvobex.lib.jobs.models.User
import info.obvobex.lib.jobs.repository.EditJobResult
import info.obvobex.lib.jobs.repository.JobsModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import org.joda.time.LocalTime

/**
 * Creates a job in the first pending status, with the custom fields the schema requires. It is stored
 * on the device, and the upload queue sends it to the server.
 */
class NewJobActivity : AppCompatActivity() {

    private val jobsModule get() = application as JobsModule
    /**
     * Kept in the same order as the spinner entries, so a spinner position indexes straight into
     * this list.
     */
    private var users: List<User> = emptyList()
    /**
     * Maps each required custom field key to its input, in the schema's required order; these keys
     * become the job's custom field keys.
     */
    private val customFieldViews = linkedMapOf<String, EditText>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_jobs_activity_new_job)
        setTitle(R.string.lib_jobs_new_job)
        // LocalDate.toString gives the ISO form that LocalDate.parse in save reads back.
        findViewById<EditText>(R.id.edtDay).setText(LocalDate.now().toString())

        lifecycleScope.launch {
            users = withContext(Dispatchers.IO) { jobsModule.usersRepository.getUsersAsList() }
            findViewById<Spinner>(R.id.spnAssignedTo).adapter = ArrayAdapter(
                this@NewJobActivity, android.R.layout.simple_spinner_dropdown_item, users.map { it.name ?: it.username }
            )
            bindCustomFields()
        }
        findViewById<Button>(R.id.btnSave).setOnClickListener { save() }
    }

    /** One text field per field the schema of the custom job fields requires, named by its title. */
    private suspend fun bindCustomFields() {
        val schema = withContext(Dispatchers.IO) { jobsModule.jobsJsonSchemaRepository.getJobsJsonSchemaRepository() }
        val layout = findViewById<LinearLayout>(R.id.customFieldsLayout)
        // Only required keys get an input; with no schema nothing is added, and save checks no
        // custom fields.
        for (key in schema?.required.orEmpty()) {
            val field = EditText(this).apply { hint = schema?.properties?.get(key)?.title ?: key }
            customFieldViews[key] = field
            layout.addView(field)
        }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    /** The field's text parsed, or null when it is blank or does not parse. */
    private fun <T> parseOrNull(id: Int, parser: (String) -> T): T? = try {
        text(id).takeIf { it.isNotEmpty() }?.let(parser)
    } catch (e: IllegalArgumentException) {
        null
    }

    /**
     * Stores the job unless the objective, day or a required custom field is missing or a field does
     * not parse; those fields are marked.
     */
    private fun save() {
        val objective = text(R.id.edtObjective)
        val day = parseOrNull(R.id.edtDay, LocalDate::parse)
        val startTime = parseOrNull(R.id.edtStartTime, LocalTime::parse)
        val endTime = parseOrNull(R.id.edtEndTime, LocalTime::parse)
        // Each pair is a field and whether it is invalid. Start and end times are optional, so
        // they count only when text is present but does not parse: "25:00" marks the field, while
        // an empty field does not.
        val invalid = listOf(
            R.id.edtObjective to objective.isEmpty(),
            R.id.edtDay to (day == null),
            R.id.edtStartTime to (startTime == null && text(R.id.edtStartTime).isNotEmpty()),
            R.id.edtEndTime to (endTime == null && text(R.id.edtEndTime).isNotEmpty())
        ).filter { it.second }
        // Errors are set on every invalid field at once, so the user sees all of them together.
        invalid.forEach { findViewById<EditText>(it.first).error = getString(R.string.lib_jobs_invalid_value) }
        val emptyFields = customFieldViews.values.filter { it.text.isBlank() }
        emptyFields.forEach { it.error = getString(R.string.lib_jobs_invalid_value) }
        // day == null is already covered by invalid, but this check lets day be smart-cast to
        // non-null for createJob.
        if (invalid.isNotEmpty() || emptyFields.isNotEmpty() || day == null) return
        // With no users, or no selection, the assignee is null, so the assignee list is empty.
        val assignee = users.getOrNull(findViewById<Spinner>(R.id.spnAssignedTo).selectedItemPosition)
        val description = text(R.id.edtDescription).ifEmpty { null }
        val address = text(R.id.edtAddress).ifEmpty { null }
        val contactName = text(R.id.edtContactName).ifEmpty { null }
        val contactEmail = text(R.id.edtContactEmail).ifEmpty { null }
        val contactPhone = text(R.id.edtContactPhone).ifEmpty { null }
        // Null instead of an empty map when the schema requires no fields.
        val customFields = customFieldViews.mapValues { it.value.text.toString().trim() }.ifEmpty { null }

        lifecycleScope.launch {
            val result = withContext(Dispatchers.IO) {
                // Takes the first status in list order with the pending role; with none, 0 is
                // used, which is the id of the preset pending status.
                val status = jobsModule.jobStatusesRepository.getJobStatusesList().firstOrNull { it.isPendingWorkFlow }
                jobsModule.jobsRepository.createJob(
                    assignedUserId = assignee?.id,
                    assignedUserIds = listOfNotNull(assignee?.id),
                    jobObjective = objective,
                    jobDescription = description,
                    address = address,
                    contactName = contactName,
                    contactEmail = contactEmail,
                    phoneNumber = contactPhone,
                    localStartDay = day,
                    localStartTime = startTime,
                    localEndTime = endTime,
                    poi = null,
                    selectedForms = null,
                    recurrence = null,
                    status = status?.id ?: 0,
                    jobTypeId = null,
                    customFields = customFields
                )
            }
            when (result.result) {
                // The objective of the clashing job that the result carries goes into the message.
                EditJobResult.Result.ERROR_JOB_INTERSECTION -> Toast.makeText(
                    this@NewJobActivity, getString(R.string.lib_jobs_overlapping_job, result.job?.objective), Toast.LENGTH_LONG
                ).show()
                EditJobResult.Result.ERROR_JOB_WITH_SAME_NAME ->
                    Toast.makeText(this@NewJobActivity, R.string.lib_jobs_same_job_exists, Toast.LENGTH_LONG).show()
                else -> {
                    // Any other result counts as created and closes the screen.
                    Toast.makeText(this@NewJobActivity, R.string.lib_jobs_job_created, Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }
}
