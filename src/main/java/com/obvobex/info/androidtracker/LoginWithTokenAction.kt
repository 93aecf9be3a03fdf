/*
 * Tries a token login and chooses how the splash activity registers from the hundreds digit of the
 * result code.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.app.TrackerApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoginWithTokenAction(
        private val app: TrackerApp,
        private val token: String,
        private val activity: SplashActivity,
        private val registrationCode: String
) {

    suspend operator fun invoke() {
        // The token login runs on the IO dispatcher and yields the result code divided by 100, so
        // 200 becomes 2.
        val codeHundred = withContext(Dispatchers.IO) {
            TokenLoginCodeAction(app, token)()
        }
        when (codeHundred) {
            // A class of 2 or 3 stores the token and registers without a code. Any other class,
            // such as 4 from 401, falls back to code registration and passes that class along.
            2, 3 -> {
                app.userCredentialsRepository.token = token
                activity.registerWithoutCode()
            }
            else -> activity.registerWithCode(registrationCode, codeHundred)
        }
    }
}
