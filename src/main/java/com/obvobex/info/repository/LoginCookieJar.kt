/*
 * Wraps a cookie jar so login requests go out with no cookies, and only the PHPSESSID cookie from
 * a login response is stored and reported. Other requests read from the wrapped jar as usual, so
 * they carry the session saved by the last login.
 */
package com.obvobex.info.repository

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl
import timber.log.Timber

internal class LoginCookieJar(
    private val cookieJar: CookieJar,
    private val sessionReporting: SessionReporting,
) : CookieJar {

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return if (!isLoginUrl(url)) {
            cookieJar.loadForRequest(url).also { cookies ->
                // Only cookie names are logged, never their values
                Timber.d("OkHttp Request Cookies $url ${cookies.map { it.name }}")
            }
        } else {
            Timber.d("OkHttp Skipping cookie for login request")
            emptyList()
        }
    }

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        // Cookies with any other name are dropped, so the wrapped jar never stores them.
        val phpCookie = cookies.filter {
            it.name == "PHPSESSID"
        }
        if (phpCookie.isNotEmpty()) {
            if (isLoginUrl(url)) {
                Timber.d("OkHttp Response Set Cookies $url ${cookies.map { it.name }}")
                cookieJar.saveFromResponse(url, phpCookie)
                sessionReporting.saveSessionCookie(url, cookies)
            } else {
                // A session cookie set by a non-login URL is only logged and never stored.
                Timber.w("Session started by $url")
            }
        }
    }

    private fun isLoginUrl(url: HttpUrl): Boolean {
        return url.pathSegments.contains("login.php")
    }
}
