/*
 * Signs the user in with a client, user name and password, then registers this device without a
 * code. The login button's handler checks that all three fields are filled and passes them to
 * attemptLogin. attemptLogin runs the server calls on an IO thread and wraps both results in a
 * JoinedResponse for loginResult, which shows the outcome. After a successful registration, the
 * credentials are saved, a LOGIN history event is recorded and the app's registration state is
 * set. DownloadActivity opens once the confirmation dialog closes.
 */
package com.obvobex.info.androidtracker

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.obvobex.info.androidtracker.app.CrashReporting
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.DeviceInfo
import com.obvobex.info.androidtracker.models.RegistrationResponse
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.utils.SpannableTextUtils
import com.obvobex.info.repository.internal.ServiceResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity

class LoginWithRegistrationActivity : AppCompatActivity() {
    /**
     * Parent job of every login coroutine. Cancelling it in onDestroy stops hideProgress and
     * loginResult from running against a destroyed activity once the IO block returns.
     */
    private val mLoginTask = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_with_registration)

        populate()


        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Client and user are trimmed, so input of only spaces fails validation for them.
            val client = findViewById<TextInputEditText>(R.id.edtClient).text.toString().trim()
            val user = findViewById<TextInputEditText>(R.id.edtUser).text.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.edtPassword).text.toString()
            // Incomplete input never reaches the server; a toast is shown instead.
            if (validCredentials(client, user, password)) {
                attemptLogin(client, user, password)
            } else {
                Toast.makeText(this, R.string.login_error, Toast.LENGTH_LONG).show()
            }
        }

        findViewById<Button>(R.id.btnUseRegistrationCode).setOnClickListener {
            startActivity<NewRegistrationActivity>()
        }
    }

    /**
     * True only when all three values are non-empty. The password is not trimmed, so a password
     * made only of spaces passes.
     */
    private fun validCredentials(client: String, user: String, password: String): Boolean {
        return !TextUtils.isEmpty(client) && !TextUtils.isEmpty(user) && !TextUtils.isEmpty(password)
    }

    /**
     * Builds the heading from two colored spans: the login-to prefix in the gray border color, and
     * the app's server name in white. The text is cleared first so calling this again does not
     * duplicate it.
     */
    private fun populate() {
        val app = application as TrackerApp
        val login = getString(R.string.login) + " " + getString(R.string.to) + " "
        val blueLogin = SpannableTextUtils.color(ContextCompat.getColor(this, R.color.gray_border), login)
        val blueServer = SpannableTextUtils.color(ContextCompat.getColor(this, android.R.color.white), app.prettyReportingServer)

        findViewById<TextView>(R.id.txtLogin).text = ""
        findViewById<TextView>(R.id.txtLogin).append(blueLogin)
        findViewById<TextView>(R.id.txtLogin).append(blueServer)
    }


    /**
     * Carries both call results out of the IO block. registrationResponse only matters when
     * loginResponse.success is true.
     */
    inner class JoinedResponse(val loginResponse: ServiceResponse, val registrationResponse: RegistrationResponse)

    private fun attemptLogin(client: String, user: String, password: String) {
        /**
         * Runs on the main dispatcher so the progress helpers and loginResult can touch views;
         * only the server calls move to IO.
         */
        CoroutineScope(Dispatchers.Main + mLoginTask).launch {
            showProgress()
            val joinedResponse = withContext(Dispatchers.IO) {
                val app = application as TrackerApp
                val loginResponse = app.api.loginWithCredentials(client, user, password)
                // Default for a failed login. loginResult does not read it on that path.
                var registrationResponse = RegistrationResponse(false)
                if (loginResponse.success) {
                    (application as TrackerApp).setPrefs(app.api.getStsaPreferences())
                    registrationResponse = app.api.registerDeviceWithoutCode(app.uniqueID)
                }
                JoinedResponse(loginResponse, registrationResponse)
            }
            hideProgress()
            loginResult(joinedResponse, client, user, password)
        }
    }

    /**
     * There are three outcomes. A failed login shows a snackbar. A successful login with failed
     * registration reports to CrashReporting and shows an error dialog. When both succeed, state
     * is persisted and a confirmation is shown.
     */
    private fun loginResult(joinedResponse: JoinedResponse, client: String, user: String, password: String) {
        val loginResponse = joinedResponse.loginResponse
        if (loginResponse.success) {
            val registrationResponse = joinedResponse.registrationResponse
            if (registrationResponse.wasSuccessful()) {
                val app = application as TrackerApp

                // This login was successful, so store the credentials for future use.
                app.userCredentialsRepository.setCredentials(client, user, password)
                val trackerEvent = TrackerEvent(TrackerEvent.Type.LOGIN)
                        .setStatus(TrackerEvent.STATUS_OK)
                val historyEventRepository = app.trackerDB.historyEventRepository
                historyEventRepository.addEvent(trackerEvent)
                // The alias returned by registration becomes the app's device identity, and
                // isRegistered marks the device as set up.
                app.deviceInfo = DeviceInfo(registrationResponse.alias)
                app.isRegistered = true

                AlertDialog.Builder(this)
                        .setTitle(R.string.success)
                        .setMessage(
                                getString(R.string.device_registered_successfully,
                                        registrationResponse.company,
                                        registrationResponse.clientId,
                                        registrationResponse.alias))
                        .setPositiveButton(R.string.ok, null)
                        .setOnDismissListener {
                            // Navigation happens on dismiss, so closing the dialog by any means
                            // continues to the download screen. finish removes the login screen
                            // from the back stack.
                            startActivity<DownloadActivity>()
                            finish()
                        }
                        .show()
            } else {
                // Missing company, client id and alias fall back to "register" or the typed client
                // and user, so the crash report always gets values.
                CrashReporting.setUserId(registrationResponse.company ?: "register", registrationResponse.clientId
                        ?: client, registrationResponse.alias
                        ?: user, "register", -1L, "register")
                CrashReporting.breadcrumb("Registration response: $registrationResponse")
                CrashReporting.log(RegistrationError("Failed to register user"))
                if (null != registrationResponse.errorMsg) {
                    alert {
                        titleResource = R.string.registration_error_title
                        // A message that is present but blank is replaced by the generic
                        // no-error-message text; a null message takes the other branch.
                        message = registrationResponse.errorMsg?.takeUnless { it.isBlank() } ?: getString(R.string.no_error_message)
                        positiveButton(android.R.string.ok) {}
                    }.show()
                } else {
                    alert {
                        titleResource = R.string.registration_error_title
                        messageResource = R.string.registration_error_message
                        positiveButton(android.R.string.ok) {}
                    }.show()
                }
            }
        } else {
            val snackBar = Snackbar.make(
                    findViewById<Button>(R.id.btnLogin),
                    R.string.login_error,
                    Snackbar.LENGTH_LONG)
            snackBar.show()
        }
    }

    /**
     * Reverses showProgress: re-enables the three fields and both buttons and hides the spinner.
     */
    private fun hideProgress() {
        findViewById<TextInputEditText>(R.id.edtClient).isEnabled = true
        findViewById<TextInputEditText>(R.id.edtUser).isEnabled = true
        findViewById<TextInputEditText>(R.id.edtPassword).isEnabled = true
        findViewById<Button>(R.id.btnLogin).isEnabled = true
        findViewById<Button>(R.id.btnUseRegistrationCode).isEnabled = true
        findViewById<ProgressBar>(R.id.progressBar4).visibility = View.GONE
    }

    /**
     * Disables all input and both buttons while a request runs, so a second login cannot start
     * alongside the first.
     */
    private fun showProgress() {
        findViewById<TextInputEditText>(R.id.edtClient).isEnabled = false
        findViewById<TextInputEditText>(R.id.edtUser).isEnabled = false
        findViewById<TextInputEditText>(R.id.edtPassword).isEnabled = false
        findViewById<Button>(R.id.btnLogin).isEnabled = false
        findViewById<Button>(R.id.btnUseRegistrationCode).isEnabled = false
        findViewById<ProgressBar>(R.id.progressBar4).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        mLoginTask.cancel()
        super.onDestroy()
    }



}
