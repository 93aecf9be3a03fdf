package info.obvobex.apirepository.model

import com.google.gson.annotations.SerializedName

/**
 * A user of the client, as the users API sends it.
 */
data class ApiUser(
    val id: Long,
    val name: String?,
    val username: String?,
    val email: String?,
    @SerializedName("picture_url") val pictureUrl: String?,
    val phone: String?,
    val mobile: String?,
    @SerializedName("group_ids") val groupIds: List<Long>?
)
