package com.obvobex.info.androidtracker

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.RegistrationErrors
import com.obvobex.info.androidtracker.models.RegistrationResponse
import com.obvobex.info.androidtracker.utils.PermissionUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The launcher: asks for location, cleans old rows, checks the registration of the device (or registers it with the
 * token and registration code of the link that opened the app), loads the preferences and routes: not registered to
 * LoginWithRegistrationActivity, registered without a session to NotLoggedInActivity, with a session to
 * DownloadActivity. The extras of the intent (from_notification, chat_message, change_status) go along.
 */
class SplashActivity : AppCompatActivity() {

    private var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressBar = ProgressBar(this).apply { visibility = View.INVISIBLE }
        setContentView(progressBar)
        if (PermissionUtils.requiredPermissions.all { PermissionUtils.hasPermission(this, it) }) {
            ShowProgressBarAndContinueAction(progressBar, this)()
        } else {
            AlertDialog.Builder(this)
                .setMessage(R.string.location_permission_message)
                .setPositiveButton(R.string.ok) { dialog, _ -> RequestPermissionsListener(this)(dialog) }
                .setCancelable(false)
                .show()
        }
    }

    fun requestPermissions() {
        ActivityCompat.requestPermissions(this, PermissionUtils.requiredPermissions, PERMISSION_REQUEST_LOCATION)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without location the flow goes on; the main screen asks again.
        if (requestCode == PERMISSION_REQUEST_LOCATION) ShowProgressBarAndContinueAction(progressBar, this)()
    }

    /**
     * [registered] and [loggedIn] are known already after a registration here; otherwise they are checked.
     */
    fun continueFlow(registered: Boolean, loggedIn: Boolean) {
        val app = application as TrackerApp
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { CleanupAction(this@SplashActivity)() }
            val token = intent.data?.getQueryParameter("token")
            val code = intent.data?.getQueryParameter("code")
            if (!registered && token != null && code != null) {
                LoginWithTokenAction(app, token, this@SplashActivity, code)()
                return@launch
            }
            val isRegistered = registered || withContext(Dispatchers.IO) { RegistrationCheckAction(app)() }
            val hasSession = loggedIn || app.userCredentialsRepository.validCredentials()
            if (isRegistered && hasSession) {
                withContext(Dispatchers.IO) { LoadPrefsFromNetworkAction(this@SplashActivity)() }
            }
            route(isRegistered, hasSession)
        }
    }

    /** The token login succeeded: the device registers without a code and the session goes on. */
    fun registerWithoutCode() {
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) { RegisterWithoutCodeAction(this@SplashActivity)() }
            if (response.wasSuccessful()) {
                (application as TrackerApp).isRegistered = true
                continueFlow(true, withContext(Dispatchers.IO) { tryLoginResult() })
            } else {
                showRegistrationError(response, CodelessErrorFormatter)
            }
        }
    }

    /** The token login failed with the status class [httpClass]: the device registers with the code of the link. */
    fun registerWithCode(code: String, httpClass: Int) {
        lifecycleScope.launch {
            val response = withContext(Dispatchers.IO) { RegisterWithCodeAction(this@SplashActivity, code)() }
            if (response.wasSuccessful()) {
                (application as TrackerApp).isRegistered = true
                continueFlow(true, false)
            } else {
                Log.d("Token login answered ${httpClass}xx, registration with code failed")
                showRegistrationError(response, TokenExpiredErrorFormatter)
            }
        }
    }

    private fun showRegistrationError(response: RegistrationResponse, formatter: (RegistrationErrors) -> CharSequence) {
        HideProgressBarAction(progressBar)()
        val message = response.errors?.takeUnless { it.isEmpty() }?.joinToString("\n") { formatter(it) }
            ?: response.errorMsg?.takeUnless { it.isBlank() } ?: getString(R.string.error_no_response)
        AlertDialog.Builder(this)
            .setTitle(R.string.no_success)
            .setMessage(message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener { route(registered = false, loggedIn = false) }
            .show()
    }

    private fun route(registered: Boolean, loggedIn: Boolean) {
        HideProgressBarAction(progressBar)()
        val next = when {
            !registered -> LoginWithRegistrationActivity::class.java
            !loggedIn -> NotLoggedInActivity::class.java
            else -> DownloadActivity::class.java
        }
        startActivity(Intent(this, next).apply { intent.extras?.let { putExtras(it) } })
        finish()
    }

    companion object {
        private const val PERMISSION_REQUEST_LOCATION = 1
    }
}
