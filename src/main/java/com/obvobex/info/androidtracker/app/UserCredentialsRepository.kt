/*
 * Stores login state in SharedPreferences, either a client/user/password triple or a token with a
 * refresh token, and turns it into the objects the auth layers expect. Each property setter
 * removes its key on null instead of storing null, and writes through apply. getUserCredentials
 * and getSessionData follow the same priority: a complete password triple wins, otherwise both
 * tokens must be present, otherwise the result is null. validCredentials returns true exactly when
 * those two return non-null, and the server given at construction appears only in session data.
 */
package com.obvobex.info.androidtracker.app

import android.content.SharedPreferences
import android.text.TextUtils
import com.obvobex.info.repository.CredentialsRepository
import com.obvobex.info.repository.model.PasswordCredentials
import com.obvobex.info.repository.model.TokenCredentials
import com.obvobex.info.repository.model.UserCredentials
import info.obvobex.lib.auth.CredentialsSessionData
import info.obvobex.lib.auth.SessionData
import info.obvobex.lib.auth.TokenSessionData

class UserCredentialsRepository(private val preferences: SharedPreferences, val server: String) : CredentialsRepository {

    /**
     * Null removes the key, so the getter then returns null; an empty string is stored as is and
     * treated as missing by the checks below.
     */
    var token: String?
        get() = preferences.getString("tracker.prefs.token", null)
        set(value) {
            if (value == null) {
                preferences.edit().remove("tracker.prefs.token").apply()
            } else {
                preferences.edit().putString("tracker.prefs.token", value).apply()
            }
        }

    var refreshToken: String?
        get() = preferences.getString("tracker.prefs.refresh_token", null)
        set(value) {
            if (value == null) {
                preferences.edit().remove("tracker.prefs.refresh_token").apply()
            } else {
                preferences.edit().putString("tracker.prefs.refresh_token", value).apply()
            }
        }

    var client: String?
        get() = preferences.getString("tracker.prefs.client", null)
        set(value) {
            if (value != null) {
                preferences.edit().putString("tracker.prefs.client", value).apply()
            } else {
                preferences.edit().remove("tracker.prefs.client").apply()
            }
        }

    var user: String?
        get() = preferences.getString("tracker.prefs.user", null)
        set(value) {
            if (value != null) {
                preferences.edit().putString("tracker.prefs.user", value).apply()
            } else {
                preferences.edit().remove("tracker.prefs.user").apply()
            }
        }

    var password: String?
        get() = preferences.getString("tracker.prefs.password", null)
        set(value) {
            if (value != null) {
                preferences.edit().putString("tracker.prefs.password", value).apply()
            } else {
                preferences.edit().remove("tracker.prefs.password").apply()
            }
        }

    /**
     * Each assignment commits its own apply, giving three separate edits; stored tokens are left
     * in place, though the password triple takes priority over them.
     */
    fun setCredentials(client: String, user: String, password: String) {
        this.client = client
        this.user = user
        this.password = password
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, matching the isNullOrEmpty checks in the
     * builders below.
     */
    fun validCredentials(): Boolean {
        return (!TextUtils.isEmpty(token) &&
                !TextUtils.isEmpty(refreshToken)) ||
                (!TextUtils.isEmpty(client) &&
                        !TextUtils.isEmpty(user) &&
                        !TextUtils.isEmpty(password))
    }

    /**
     * Fields are read once into locals so the !! assertions act on the very values just checked
     * rather than on fresh reads.
     */
    override fun getUserCredentials(): UserCredentials? {
        val currentClient = client
        val currentUser = user
        val currentPassword = password

        return when {
            currentClient.isNullOrEmpty().not() &&
                    currentUser.isNullOrEmpty().not() &&
                    currentPassword.isNullOrEmpty().not() -> {
                PasswordCredentials(
                    client = currentClient!!,
                    user = currentUser!!,
                    password = currentPassword!!
                )
            }
            else -> {
                val ctoken = token
                val crToken = refreshToken
                if (ctoken.isNullOrEmpty() || crToken.isNullOrEmpty()) {
                    null
                } else {
                    // The refresh token is passed first here, while TokenSessionData below
                    // receives the token first.
                    TokenCredentials(crToken, ctoken)
                }
            }
        }
    }

    fun getSessionData(): SessionData? {
        val currentClient = client
        val currentUser = user
        val currentPassword = password

        return when {
            currentClient.isNullOrEmpty().not() &&
                    currentUser.isNullOrEmpty().not() &&
                    currentPassword.isNullOrEmpty().not() -> {
                // Unlike getUserCredentials, the result carries the server passed to the
                // constructor.
                CredentialsSessionData(server, currentClient!!, currentUser!!, currentPassword!!)
            }
            else -> {
                val ctoken = token
                val crToken = refreshToken
                if (ctoken.isNullOrEmpty() || crToken.isNullOrEmpty()) {
                    null
                } else {
                    TokenSessionData(server, ctoken, crToken)
                }
            }
        }
    }

}
