package info.obvobex.lib.jobs.models

/**
 * A user of the client, who jobs can be assigned to.
 */
data class User(
    val id: Long,
    val name: String?,
    val username: String?,
    val email: String?,
    val pictureUrl: String?,
    val phone: String?,
    val mobile: String?,
    val groupIds: List<Long>?
)
