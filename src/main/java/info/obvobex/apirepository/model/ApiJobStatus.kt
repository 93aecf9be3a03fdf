package info.obvobex.apirepository.model

import com.google.gson.annotations.SerializedName

/**
 * A job status; [workflowRole] 1 marks a completion status. Null lists mean all job types or groups.
 */
data class ApiJobStatus(
    val id: Long,
    val name: String,
    val color: String,
    @SerializedName("workflow_role") val workflowRole: Int,
    @SerializedName("job_type_ids") val jobTypeIds: List<Long>?,
    @SerializedName("user_group_ids") val userGroupIds: List<Long>?
)
