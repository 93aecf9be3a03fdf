/*
 * Shows a tabbed list of stored jobs. Each tab selects a repository query, and its results are
 * collected into JobsAdapter together with the status map loaded once at start. Only one query is
 * collected at a time, because switching tabs cancels the previous collection. Tapping a row
 * routes the job by its status's workflow role to ClosedJobActivity or JobActivity.
 */
package info.obvobex.lib.jobs

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import info.obvobex.lib.jobs.adapters.JobClickedListener
import info.obvobex.lib.jobs.adapters.JobsAdapter
import info.obvobex.lib.jobs.models.Job
import info.obvobex.lib.jobs.repository.JobsModule
import kotlinx.coroutines.Job as CoroutineJob
import kotlinx.coroutines.launch
import org.joda.time.LocalDate

/**
 * The jobs stored on the device, one tab per day (today, tomorrow) and one for jobs without a day.
 * A closed job opens in ClosedJobActivity, any other in JobActivity.
 */
class JobsActivity : AppCompatActivity(), JobClickedListener {

    /**
     * Declaration order is the tab order; the intent extra carries the enum name, which valueOf
     * reads back.
     */
    enum class JobsTab(val title: Int) {
        Today(R.string.lib_jobs_today),
        Tomorrow(R.string.lib_jobs_tomorrow),
        WithoutDate(R.string.lib_jobs_without_date)
    }

    companion object {
        private const val EXTRA_TAB = "extra_tab"

        fun intent(context: Context, tab: JobsTab): Intent =
            Intent(context, JobsActivity::class.java).putExtra(EXTRA_TAB, tab.name)
    }

    private val jobsModule get() = application as JobsModule
    private val adapter = JobsAdapter(this)
    /**
     * Maps each status id to its status; filled once in onCreate and handed to the adapter with
     * every list.
     */
    private var statuses: Map<Long, JobStatus> = emptyMap()
    /**
     * The collection of the shown tab's flow, replaced on every tab change.
     */
    private var loading: CoroutineJob? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_jobs_activity_jobs)
        setTitle(R.string.lib_jobs_jobs)

        findViewById<RecyclerView>(R.id.jobsRecyclerView).apply {
            adapter = this@JobsActivity.adapter
            layoutManager = LinearLayoutManager(this@JobsActivity)
        }

        // Without the extra the Today tab opens; an extra that is present must be one of the enum
        // names.
        val selected = JobsTab.valueOf(intent.getStringExtra(EXTRA_TAB) ?: JobsTab.Today.name)
        val tabs = findViewById<TabLayout>(R.id.jobsTabs)
        // The selected tab is marked while it is added, before the listener exists, so no callback
        // fires here; the first list is shown by the coroutine below once the statuses are loaded.
        JobsTab.values().forEach { tabs.addTab(tabs.newTab().setText(it.title).setTag(it), it == selected) }
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = show(tab.tag as JobsTab)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })

        lifecycleScope.launch {
            statuses = jobsModule.jobStatusesRepository.getJobStatusesList().associateBy { it.id }
            show(selected)
        }
    }

    /**
     * Lists the tab's jobs, sorted by start time (jobs without one last), and follows their changes.
     */
    private fun show(tab: JobsTab) {
        val repository = jobsModule.jobsRepository
        val today = LocalDate.now()
        val jobs = when (tab) {
            // Days are passed as ISO date strings: for a today of D, Today asks for D to D+1 and
            // Tomorrow for D+1 to D+2.
            JobsTab.Today -> repository.getJobsWithoutRetryErrors(today.toString(), today.plusDays(1).toString())
            JobsTab.Tomorrow -> repository.getJobsWithoutRetryErrors(today.plusDays(1).toString(), today.plusDays(2).toString())
            JobsTab.WithoutDate -> repository.getJobsWithoutDateAndWithoutRetryErrors()
        }
        // Cancels the previous tab's collection so that its flow cannot overwrite the new tab's
        // list.
        loading?.cancel()
        loading = lifecycleScope.launch {
            jobs.collect { list ->
                adapter.setItems(list.sortedWith(compareBy(nullsLast()) { it.startDateTime }), statuses)
                findViewById<TextView>(R.id.txtNoJobs).visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    override fun onJobClicked(job: Job) {
        // An unknown status counts as open, so the job goes to JobActivity.
        if (statuses[job.status.toLong()]?.isEndWorkFlow() == true) {
            // The whole Job travels as a Serializable extra, whereas JobActivity reloads its job
            // by id.
            startActivity(Intent(this, ClosedJobActivity::class.java).putExtra(ClosedJobActivity.EXTRA_JOB, job))
        } else {
            startActivity(JobActivity.intent(this, job))
        }
    }
}
