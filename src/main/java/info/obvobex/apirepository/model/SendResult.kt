package info.obvobex.apirepository.model

/**
 * The outcome of sending one object: sent, to retry later, or to be retried by the user only.
 * [objectId] is the local object's id, [apiId] the id the server gave.
 */
data class SendResult(
    val type: Type,
    val message: String = "",
    val objectId: Long = -1L,
    val apiId: Long? = null
) {
    enum class Type { SUCCESS, FAIL_BACKOFF, FAIL_MANUAL }
}
