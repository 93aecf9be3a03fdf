package info.obvobex.lib.auth

/**
 * A session opens either with client, user and password or with a token pair.
 */
sealed interface SessionData

data class CredentialsSessionData(
    val server: String,
    val client: String,
    val user: String,
    val password: String
) : SessionData

data class TokenSessionData(
    val server: String,
    val token: String,
    val refreshToken: String
) : SessionData
