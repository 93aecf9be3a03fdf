/*
 * Wraps the Bugsnag SDK in one object that starts crash reporting, attaches user identity, sends
 * handled exceptions and leaves breadcrumbs for HTTP requests, responses and session-cookie saves.
 * Every method first checks the shared disableLogging flag and returns without touching Bugsnag
 * when it is set, so the flag must be set before init to keep the SDK from starting. Request and
 * response breadcrumbs carry the URL with its query stripped and only the parameter names, each
 * paired with a redaction marker.
 */
package com.obvobex.info.androidtracker.app

import android.content.Context
import com.bugsnag.android.BreadcrumbType
import com.bugsnag.android.Bugsnag
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.repository.SessionReporting
import okhttp3.Cookie
import okhttp3.HttpUrl

object CrashReporting : SessionReporting {

    /**
     * Checked at the top of every method; true turns the whole object into a no-op.
     */
    var disableLogging = false

    fun init(applicationContext: Context) {
        if (disableLogging) return
        Bugsnag.start(applicationContext)
        // Stamps the app's lastCrashTimestamp for each error event; returning true lets Bugsnag
        // keep and deliver the event.
        Bugsnag.addOnError { event ->
            val app = applicationContext as TrackerApp
            app.lastCrashTimestamp = System.currentTimeMillis()
            true
        }
    }

    fun setUserId(
        serverName: String?,
        clientId: String?,
        userName: String?,
        userFullName: String?,
        userId: Long?,
        uuid: String
    ) {
        if (disableLogging) return
        // A clientId of "0" counts as missing, just like null or empty, so no user is attached.
        if (userName.isNullOrEmpty() || clientId.isNullOrEmpty() || clientId == "0") {
            Log.v("Bugsnag: userName or clientId is not available, skipping... userName=${userName} clientId=${clientId}")
            return
        }
        if (serverName.isNullOrEmpty()) {
            Log.v("Bugsnag: Missing server data, skipping... serverName=${serverName} ")
            return
        }
        // The Bugsnag user id joins server, client id and login with dashes, e.g. server "eu",
        // client "42", login "u1" gives "eu-42-u1".
        Bugsnag.setUser("${serverName}-${clientId}-${userName}", userName, userFullName)

        // extended user data
        Bugsnag.addMetadata("user", "server", serverName)
        Bugsnag.addMetadata("user", "clientId", clientId)
        Bugsnag.addMetadata("user", "uid", userId)
        Bugsnag.addMetadata("user", "login", userName)
        Bugsnag.addMetadata("user", "uuid", uuid)

        Log.v("Bugsnag: User linked!")
    }

    fun log(exception: Throwable) {
        if (disableLogging) return
        Bugsnag.notify(exception)
    }

    fun breadcrumb(message: String) {
        if (disableLogging) return
        Bugsnag.leaveBreadcrumb(message)
    }

    /**
     * Records only a request breadcrumb with the URL; the cookie list is not read.
     */
    override fun saveSessionCookie(url: HttpUrl, cookies: List<Cookie>) {
        if (disableLogging) return
        Bugsnag.leaveBreadcrumb(
            "PHPSESSID-SAVE",
            mutableMapOf<String, Any>("url" to url.toString()),
            BreadcrumbType.REQUEST
        )
    }

    fun request(method: String, url: HttpUrl) {
        if (disableLogging) return
        Bugsnag.leaveBreadcrumb(
            "REQUEST",
            mapOf(
                "method" to method,
                "url" to url.sanitizeUrl(),
                "params" to url.redactedQueryParams()
            ),
            BreadcrumbType.REQUEST
        )
    }

    fun response(method: String, url: HttpUrl, code: Int, duration: Long) {
        if (disableLogging) return
        Bugsnag.leaveBreadcrumb(
            "RESPONSE",
            mapOf(
                "method" to method,
                "url" to url.sanitizeUrl(),
                "params" to url.redactedQueryParams(),
                "code" to code.toString(),
                "duration" to duration.toString()
            ),
            BreadcrumbType.REQUEST
        )
    }

    /**
     * Keeps the parameter names but replaces every value, e.g. ?id=7&q=x becomes {id=[REDACTED],
     * q=[REDACTED]}.
     */
    private fun HttpUrl.redactedQueryParams(): Map<String, Any?> =
        queryParameterNames.associateWith { "[REDACTED]" }

}
