package info.obvobex.apirepository.model

import com.google.gson.annotations.SerializedName

/**
 * A job as the API sends and takes it. Dates are UTC: days "yyyy-MM-dd", times "HH:mm:ss", time stamps
 * "yyyy-MM-dd HH:mm:ssZ", [closedDate] epoch seconds, [durationSeconds] seconds.
 */
data class ApiJob(
    @SerializedName("id") var id: Long?,
    @SerializedName("client_id") val clientId: Long?,
    @SerializedName("creation_date") val creationDateTime: String?,
    @SerializedName("objective") val objective: String,
    @SerializedName("description") val description: String?,
    @SerializedName("created_by") val createdBy: Long?,
    @SerializedName("status") val status: Int,
    @SerializedName("assigned_user_id") val assignedUserId: Long?,
    @SerializedName("assigned_user_ids") val assignedUserIds: List<Long>?,
    @SerializedName("start_date") val startDay: String?,
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("duration") val durationSeconds: Int?,
    @SerializedName("poi_id") val poiId: Long?,
    @SerializedName("address") val address: String?,
    @SerializedName("contact_name") val contactName: String?,
    @SerializedName("contact_email") val contactEmail: String?,
    @SerializedName("contact_phone") val contactPhone: String?,
    @SerializedName("forms") val forms: List<Long>,
    @SerializedName("closed_date") val closedDate: Long?,
    @SerializedName("last_status_change_date") val lastStatusChangeDate: String?,
    @SerializedName("latest_location") val latestLocation: ApiLatestLocation?,
    @SerializedName("recurrence_frequency") val frequency: String?,
    @SerializedName("recurrence_interval") val interval: String?,
    @SerializedName("recurrence_end_date") val endDate: String?,
    @SerializedName("recurrence_exceptions") val exceptions: List<Long>?,
    @SerializedName("job_type_id") val jobTypeId: Long?,
    @SerializedName("custom_fields") val customFields: Map<String, Any>?
)
