package com.obvobex.info.repository

import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Interface to report session cookie
 */
interface SessionReporting {
    /**
     * Save the newly received session cookie
     */
    fun saveSessionCookie(url: HttpUrl, cookies: List<Cookie>)
}
