/*
 * Shows a summary of a job passed in the launching Intent: its id, objective, closed state,
 * planned dates, point of interest and attached forms. onCreate reads the Job extra and fetches
 * its POI and POI group off the main thread. It then hands them to populate, which fills each
 * section and hides those without data. Forms load in a second coroutine that feeds FormsAdapter,
 * and all coroutine scopes are cancelled in onDestroy. A top-level String extension turns color
 * strings into color ints with a resource fallback.
 */
package info.obvobex.lib.jobs

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import info.obvobex.lib.log.Logger
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.repository.FormsModule
import info.obvobex.lib.jobs.adapters.isCurrentYear
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.utils.TimeUtils
import info.obvobex.lib.log.LogModule
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.interfaces.LibraryPoi
import info.obvobex.lib.pois.interfaces.LibraryPoiGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.Seconds

/**
 * Null or empty uses defaultColorRes; any string Color.parseColor rejects, such as "not-a-color",
 * is logged through the optional logger and also falls back to the default.
 */
fun String?.parseColor(
    context: Context,
    defaultColorRes: Int = R.color.poi_without_group,
    logger: Logger? = null
): Int {
    return if (isNullOrEmpty()) ContextCompat.getColor(context, defaultColorRes) else
        try {
            Color.parseColor(this)
        } catch (e: Exception) {
            logger?.w("Failed to parse color $this")
            ContextCompat.getColor(context, defaultColorRes)
        }
}

class ClosedJobActivity : AppCompatActivity() {

    companion object {
        const val RESULT_JOB_REOPENED = 2
        const val EXTRA_JOB = "extra_job"
        const val EXTRA_POI = "extra_poi"
        const val EXTRA_POI_GROUP = "extra_poi_group"
    }

    /**
     * Each MainScope runs on the main thread and is cancelled in onDestroy.
     */
    private val jobScope = MainScope()
    private val listFormsScope = MainScope()
    private val completeJobScope = MainScope()

    /**
     * Assigned inside the onCreate coroutine; FormsAdapter reads it only while binding rows, which
     * happens after loadForms adds items, so by then it is set.
     */
    private lateinit var job: Job
    private val formsAdapter = FormsAdapter()

    // Resolved lazily: the application is not attached yet while the activity is constructed
    private val logger by lazy { (application as? LogModule)?.logger }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.jobs_lib_activity_completed_job)
        setSupportActionBar(findViewById(R.id.toolbar))
        // Set first so that finishing before a job is read still reports a cancelled result with
        // no data.
        setResult(Activity.RESULT_CANCELED)

        val extras = intent.extras

        jobScope.launch {
            // Without a job extra the screen closes, and returning from the launch block skips
            // everything below.
            if (extras == null || !extras.containsKey(EXTRA_JOB)) {
                finish()
                return@launch
            }

            // The extra must hold a Job; any other type makes this cast throw ClassCastException.
            job = extras.get(EXTRA_JOB) as Job

            // The result carries the job back to the caller while keeping RESULT_CANCELED.
            setResult(Activity.RESULT_CANCELED, Intent().putExtra(EXTRA_JOB, job))

            if (job.status == 0) finish()

            findViewById<RecyclerView>(R.id.formsRecyclerView).apply {
                adapter = formsAdapter
                layoutManager = LinearLayoutManager(this@ClosedJobActivity)
            }


            // POI lookup needs the application to implement PoisModule; otherwise the screen
            // closes before populate runs.
            val poisModule = application as? PoisModule ?: run {
                finish()
                return@launch
            }

            // Both lookups run on the IO dispatcher; when no POI is found, the group lookup still
            // runs with null ids.
            val (poi, poiGroup) = withContext(Dispatchers.IO) {
                val poi = poisModule.poiRepository.getPoiByIds(job.localPoiId, job.poiId)

                val poiGroup = poisModule.poiGroupRepository.getPoiGroup(
                    poi?.localGroupId,
                    poi?.serverGroupId
                )
                Pair(poi, poiGroup)
            }

            populate(job, poi, poiGroup)
        }
    }

    /**
     * Sections with no data are hidden rather than left empty.
     */
    fun populate(job: Job, poi: LibraryPoi?, poiGroup: LibraryPoiGroup?) {

        // A null id or -1 shows LOCAL; id 42 shows #42.
        findViewById<TextView>(R.id.txtJobId).text = if (job.id != null && job.id != -1L) "#" + job.id else "LOCAL"

        findViewById<TextView>(R.id.txtJobObjective).text = job.objective

        // The closed banner needs both a close time and a non-zero status; status 1 gets the
        // completed text, colors and check icon, and any other status gets the cancelled ones.
        if (job.closedDateTime == null || job.status == 0) {
            findViewById<LinearLayout>(R.id.closedIndicatorLayout).visibility = View.GONE
        } else {
            val txtDate = findViewById<TextView>(R.id.txtJobCompletedDate)
            val layout = findViewById<LinearLayout>(R.id.closedIndicatorLayout)

            val imgCheck = findViewById<ImageView>(R.id.imgCheck)

            if (job.status == 1) {
                txtDate.text = (getString(R.string.completed_f) + " ")
                txtDate.setTextColor(ContextCompat.getColor(this, R.color.job_completed_text))
                layout.setBackgroundColor(ContextCompat.getColor(this, R.color.job_completed_background))

                imgCheck.visibility = View.VISIBLE
            } else {
                txtDate.text = (getString(R.string.cancelled_f) + " ")
                txtDate.setTextColor(ContextCompat.getColor(this, R.color.job_cancelled_text))
                layout.setBackgroundColor(ContextCompat.getColor(this, R.color.job_cancelled_background))


                imgCheck.visibility = View.GONE
            }

            // The !! is covered by the null check above; hh with a gives a 12-hour clock with an
            // AM/PM marker after the label's trailing space.
            txtDate.append(job.closedDateTime!!.toString("dd MMM yyy • hh:mm a"))
        }

        // PLAN (Dates)
        bindDates(job.startDay, job.startDateTime, job.endDateTime)

        // WHERE (POI)
        bindPoi(poi, poiGroup)


        // Data - FORMS
        bindForms(job)
    }

    /**
     * The label counts the form ids, not the forms later loaded; loadForms hides both views if
     * none come back.
     */
    private fun bindForms(job: Job) {

        if (job.formIds.isNotEmpty()) {

            findViewById<TextView>(R.id.txtFormsLabel).apply {
                text = getString(R.string.job_forms, job.formIds.size)
            }

            loadForms(job.formIds)
        } else {
            findViewById<TextView>(R.id.txtFormsLabel).visibility = View.GONE
            findViewById<RecyclerView>(R.id.formsRecyclerView).visibility = View.GONE
        }
    }

    /**
     * A POI shows its name and a tack tinted by its group color; a missing group or a bad color
     * falls back to poi_without_group.
     */
    private fun bindPoi(poi: LibraryPoi?, poiGroup: LibraryPoiGroup?) {
        if (poi != null) {
            findViewById<ConstraintLayout>(R.id.poiLayout).visibility = View.VISIBLE
            findViewById<View>(R.id.poiSeparator).visibility = View.VISIBLE

            findViewById<TextView>(R.id.txtPoiName).text = poi.name

            val color = poiGroup?.color.parseColor(this@ClosedJobActivity, R.color.poi_without_group, logger)
            findViewById<AppCompatImageView>(R.id.imgTack).setColorFilter(color)

        } else {
            findViewById<ConstraintLayout>(R.id.poiLayout).visibility = View.GONE
            findViewById<View>(R.id.poiSeparator).visibility = View.GONE
        }
    }

    private fun loadForms(formIds: List<Long>) {
        listFormsScope.launch {
            val forms = withContext(Dispatchers.IO) {
                // If the application is not a FormsModule, the list is empty, which hides the
                // forms section below.
                val formsModule = application as? FormsModule ?: return@withContext emptyList<FormSummaryDAO>()
                formsModule.formsRepository.retrieveSimplifiedFormsSummaryByIds(formIds)
            }

            if (forms.isNotEmpty()) {
                formsAdapter.setItems(forms)
            } else {
                findViewById<TextView>(R.id.txtFormsLabel).visibility = View.GONE
                findViewById<RecyclerView>(R.id.formsRecyclerView).visibility = View.GONE
            }
        }
    }

    /**
     * Hides the whole dates block when startDay is null and sets nothing else; the time range and
     * duration show only when both date-times exist.
     */
    private fun bindDates(startDay: LocalDate?, startDateTime: LocalDateTime?, endDateTime: LocalDateTime?) {

        findViewById<View>(R.id.datesLayout).visibility = when (startDay) {
            null -> View.GONE
            else -> View.VISIBLE
        }

        if (startDay != null) {
            // The year is dropped when isCurrentYear returns true.
            val format: String = if (isCurrentYear(startDay)) "dd MMMM" else "dd MMM yyyy"

            if (startDateTime != null && endDateTime != null) {
                // With both date-times, the day shown comes from startDateTime rather than
                // startDay.
                findViewById<TextView>(R.id.job_day).text = startDateTime.toString(format)

                findViewById<TextView>(R.id.job_time_range).visibility = View.VISIBLE
                findViewById<TextView>(R.id.job_time_duration).visibility = View.VISIBLE

                findViewById<TextView>(R.id.job_time_range).text =
                    (startDateTime.toString("hh:mm a") + " - " + endDateTime.toString("hh:mm a"))
                findViewById<TextView>(R.id.job_time_duration).text =
                    "(" + TimeUtils.generateDurationStr(Seconds.secondsBetween(startDateTime, endDateTime).seconds) + ")"

            } else {
                findViewById<TextView>(R.id.job_day).text = startDay.toString(format)

                findViewById<TextView>(R.id.job_time_range).visibility = View.GONE
                findViewById<TextView>(R.id.job_time_duration).visibility = View.GONE
            }
        }
    }

    /**
     * The toolbar Up button acts like the back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Cancelling stops pending lookups from touching views after the activity is gone.
     */
    override fun onDestroy() {
        jobScope.cancel()
        listFormsScope.cancel()
        completeJobScope.cancel()
        super.onDestroy()
    }

    /**
     * Inner class so rows can read the activity's job.status while binding.
     */
    inner class FormsAdapter :
            RecyclerView.Adapter<FormsAdapter.ViewHolder>() {

        /**
         * Each form is paired with a completion flag that setItems always sets to false.
         */
        private val mItems: MutableList<Pair<FormSummaryDAO, Boolean>> = ArrayList()

        /**
         * Appends to the current items rather than replacing them, sorts by title when there is
         * more than one, then redraws the whole list.
         */
        fun setItems(items: List<FormSummaryDAO>) {
            this.mItems.addAll(items.map { Pair(it, false) })

            if (mItems.size > 1) {
                this.mItems.sortBy { it.first.title }
            }

            notifyDataSetChanged()
        }

        override fun getItemCount(): Int = mItems.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(
                            R.layout.jobs_lib_form_item_for_closed_jobs,
                            parent,
                            false
                    )

            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val (form, complete) = mItems[position]

            holder.txtFormName.text = form.title

            // With the flag always false, job.status decides: 1 shows the indicator, 2 hides it,
            // and any other value leaves the recycled row's visibility as it was.
            if (complete || job.status == 1) {
                holder.closedIndicatorLayout.visibility = View.VISIBLE
            } else if (job.status == 2) {
                holder.closedIndicatorLayout.visibility = View.GONE
            }

            // Hide the separator from last element
            if (position == mItems.size - 1) {
                holder.separator.visibility = View.GONE
            } else {
                holder.separator.visibility = View.VISIBLE
            }
        }

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val txtFormName: TextView = view.findViewById(R.id.txtFormName)
            val closedIndicatorLayout: LinearLayout = view.findViewById(R.id.closedIndicatorLayout)
            val separator: View = view.findViewById(R.id.separator)
        }
    }
}
