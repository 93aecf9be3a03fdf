/*
 * Fetches the user's preferences through the shared HttpClient with the mobile flag set, and
 * unpacks them from a PrefsResponse wrapper. A reply without success, an I/O error or unparsable
 * JSON is logged and yields null, so callers must handle a missing result.
 */
package com.obvobex.info.repository

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.obvobex.info.repository.internal.PrefsResponse
import com.obvobex.info.repository.model.Preferences
import timber.log.Timber
import java.io.IOException

class PreferencesRepository(
    private val httpClient: HttpClient,
    private val gson: Gson,
) {

    companion object {
        const val ENDPOINT_PREFERENCES = "/ajax/prefs.php"
        const val PARAMS_IS_MOBILE = "mobile=1"
    }

    fun getPreferences(): Preferences? {
        return try {
            val response = httpClient.okHttpGet(ENDPOINT_PREFERENCES, PARAMS_IS_MOBILE)
            val view = gson.fromJson(response, PrefsResponse::class.java)
            if (view.success) {
                view.data
            } else {
                Timber.w("Downloading prefs is not successful errorMsg=${view.errorMsg}")
                null
            }
        } catch (e: IOException) {
            Timber.w(e, "Failed to download prefs")
            null
        } catch (e: JsonSyntaxException) {
            Timber.w(e, "Failed to parse response")
            null
        }
    }
}
