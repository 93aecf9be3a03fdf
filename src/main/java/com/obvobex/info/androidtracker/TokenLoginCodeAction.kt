/*
 * Logs in with the given token and a newly generated refresh token, then returns the hundreds
 * class of the result code.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp

internal class TokenLoginCodeAction(
    private val app: TrackerApp,
    private val token: String
) {

    suspend operator fun invoke(): Int {
        val refreshToken = app.generateNewRefreshToken()
        val loginResult = app.api.loginWithToken(token, refreshToken)
        // Integer division drops the remainder, so 204 gives 2 and 401 gives 4.
        return loginResult.code / 100
    }
}
