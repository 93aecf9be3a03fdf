/*
 * Binds jobs to RecyclerView rows and forwards taps to the listener; each row's status text is
 * looked up in the status map by the job's status id. timeText, which the job screen also uses,
 * builds the row's time text.
 */
package info.obvobex.lib.jobs.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.obvobex.lib.jobs.JobStatus
import info.obvobex.lib.jobs.R
import info.obvobex.lib.jobs.models.Job

/**
 * The rows of a jobs list: objective, when, and the status name.
 */
class JobsAdapter(private val listener: JobClickedListener) : RecyclerView.Adapter<JobsAdapter.ViewHolder>() {

    private var jobs: List<Job> = emptyList()
    private var statuses: Map<Long, JobStatus> = emptyMap()

    /**
     * Both lists are replaced together, and every row is redrawn.
     */
    fun setItems(jobs: List<Job>, statuses: Map<Long, JobStatus>) {
        this.jobs = jobs
        this.statuses = statuses
        notifyDataSetChanged()
    }

    override fun getItemCount() = jobs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lib_jobs_item_job, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val job = jobs[position]
        holder.txtJobObjective.text = job.objective
        holder.txtJobTime.text = job.timeText()
        // A status missing from the map leaves the text empty.
        holder.txtJobStatus.text = statuses[job.status.toLong()]?.name
        holder.itemView.setOnClickListener { listener.onJobClicked(job) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtJobObjective: TextView = view.findViewById(R.id.txtJobObjective)
        val txtJobTime: TextView = view.findViewById(R.id.txtJobTime)
        val txtJobStatus: TextView = view.findViewById(R.id.txtJobStatus)
    }
}

/**
 * The job's day, with its time range when it has both ends; the year only outside the current year.
 */
fun Job.timeText(): String {
    val day = startDay ?: return ""
    // Month names follow the device locale.
    val dayText = day.toString(if (isCurrentYear(day)) "dd MMMM" else "dd MMM yyyy")
    val start = startDateTime
    val end = endDateTime
    // Times are in 12-hour form, and only the start's day is shown: a start of 09:30 and an end of
    // 17:00 give "dd MMMM • 09:30 AM - 05:00 PM".
    return if (start != null && end != null) "$dayText • ${start.toString("hh:mm a")} - ${end.toString("hh:mm a")}" else dayText
}
