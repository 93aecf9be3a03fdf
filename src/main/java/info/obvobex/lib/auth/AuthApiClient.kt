package info.obvobex.lib.auth

import okhttp3.OkHttpClient

/**
 * What the auth library needs from the app: where the server is, the client to call it with,
 * the stored session and preferences, and a hook for a logout the server forced.
 */
interface AuthApiClient {
    fun getBaseUrl(): String
    fun getHttpClient(): OkHttpClient
    fun getSessionData(): SessionData
    fun getStsaPrefs(): StsaPrefs
    fun onLogoutReceived()
    fun getAppVersionName(): String
}
