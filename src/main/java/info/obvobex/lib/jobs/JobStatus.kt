package info.obvobex.lib.jobs

import android.content.Context

/**
 * A status a job can be in. [workflowRole] says what it means for the job: 0 pending, 1 completed,
 * 2 cancelled. Empty [jobTypeIds] or [userGroupIds] mean every job type or group.
 */
data class JobStatus(
    val id: Long,
    val name: String,
    val color: String,
    val workflowRole: Int,
    val index: Int,
    val jobTypeIds: List<Long>,
    val userGroupIds: List<Long>
) {
    val isPendingWorkFlow get() = workflowRole == PENDING

    fun isCompletionWorkFlow() = workflowRole == COMPLETION

    fun isCancellationWorkFlow() = workflowRole == CANCELLATION

    /** Completed or cancelled: the job is closed. */
    fun isEndWorkFlow() = isCompletionWorkFlow() || isCancellationWorkFlow()

    /**
     * The preset statuses, used when the server has none: their ids equal their workflow roles.
     */
    companion object {
        private const val PENDING = 0
        private const val COMPLETION = 1
        private const val CANCELLATION = 2

        fun pending(context: Context) = preset(context, PENDING, R.string.lib_jobs_status_pending, "#1E88E5")

        fun completed(context: Context) = preset(context, COMPLETION, R.string.lib_jobs_status_completed, "#43A047")

        fun cancelled(context: Context) = preset(context, CANCELLATION, R.string.lib_jobs_status_cancelled, "#E53935")

        private fun preset(context: Context, role: Int, name: Int, color: String) =
            JobStatus(role.toLong(), context.getString(name), color, role, role, emptyList(), emptyList())
    }
}
