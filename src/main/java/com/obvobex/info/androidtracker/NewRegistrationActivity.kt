/*
 * Takes a registration code from the user and sends it, along with the app's unique ID, to the
 * app's API on an IO thread while a progress dialog shows. The result then appears in an alert
 * dialog. On success the app is marked as registered, and dismissing the dialog opens
 * NotLoggedInActivity and closes this screen. On failure the dialog offers to email feedback with
 * the response details. The single job mRegisterTask parents the coroutine, and onDestroy cancels
 * it, so a response arriving after destruction never reaches showResultDialog.
 */
package com.obvobex.info.androidtracker

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.textfield.TextInputEditText
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.RegistrationResponse
import com.obvobex.info.androidtracker.utils.SpannableTextUtils

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.email
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.longToast

class NewRegistrationActivity : Activity() {

    private var progressDialog: ProgressDialog? = null

    /** Cancellable background coroutine that handles registration */
    private val mRegisterTask: CompletableJob = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_registration)
        populate()
        // The code is trimmed first, so input such as "  " counts as empty and only shows a toast,
        // with no request made.
        findViewById<Button>(R.id.btnDoRegistration).setOnClickListener { v ->
            val code = findViewById<TextInputEditText>(R.id.txtRegistrationCode).text.toString().trim()
            if (!TextUtils.isEmpty(code)) {
                hideKeyboard(v)
                registerTask(code)
            } else {
                longToast(R.string.fill_data)
            }
        }
    }

    /**
     * Builds the label "register to <server>" from two coloured spans: the prefix in gray and the
     * server name from the app in white.
     */
    private fun populate() {
        val app = application as TrackerApp
        //Highlight the server in the string
        val registerText = getString(R.string.register) + " " + getString(R.string.to) + " "
        val grayText = SpannableTextUtils.color(ContextCompat.getColor(this, R.color.gray_border), registerText)
        val whiteText = SpannableTextUtils.color(ContextCompat.getColor(this, android.R.color.white), app.prettyReportingServer)
        // Clearing the text first means the label holds only the two appended spans, even if
        // populate runs again.
        findViewById<TextView>(R.id.txtLogin).text = ""
        findViewById<TextView>(R.id.txtLogin).append(grayText)
        findViewById<TextView>(R.id.txtLogin).append(whiteText)
    }

    private fun hideKeyboard(v: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    private fun registerTask(code: String) {
        // The last two arguments make the dialog indeterminate and not cancellable, so the user
        // cannot dismiss it while waiting. Only showResultDialog or onDestroy closes it.
        progressDialog = ProgressDialog.show(
            this,
            null,
            getString(R.string.validating_code),
            true,
            false
        )

        //This runs on the main thread, even though is calling IO, so when it finishes, is back
        //in the main thread
        CoroutineScope(Dispatchers.Main + mRegisterTask).launch {
            // Because mRegisterTask is part of the scope's context, cancelling it in onDestroy
            // ends this coroutine, and the dialog code below is skipped.
            val response = withContext(Dispatchers.IO) {
                val app = application as TrackerApp
                app.api.registerDeviceWithCode(code, app.uniqueID)
            }
            showResultDialog(response, code)
        }
    }

    /**
     * The title starts as no_success and is replaced only on success. On failure the message is
     * errorMsg unless it is null or blank. For example, an errorMsg of "  " falls back to
     * error_no_response.
     */
    private fun showResultDialog(response: RegistrationResponse, code: String) {
        progressDialog?.dismiss()
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.no_success)
        val message = if (response.wasSuccessful()) {
            val app = (application as TrackerApp)
            // The registered flag is set while the dialog is built, so it holds even if the user
            // never dismisses the dialog.
            app.isRegistered = true
            builder.setTitle(R.string.success)
            getString(R.string.device_registered_successfully, response.company, response.clientId, response.alias)
        } else {
            response.errorMsg?.takeUnless { it.isNullOrBlank() } ?: getString(R.string.error_no_response)
        }
        builder.setPositiveButton(R.string.ok, null)

        // The feedback button appears only on failure. The email body bundles the server, the
        // entered code, the unique ID, the SDK level and release (for example "30 (11)"), and the
        // three error fields of the response.
        if (!response.wasSuccessful()) {
            builder.setNeutralButton(R.string.send_feedback) { _, _ ->
                val app = application as TrackerApp
                val emailBody = getString(
                    R.string.register_email_body,
                    app.prettyReportingServer,
                    "7001001 (7.1.1)",
                    code,
                    app.uniqueID,
                    Build.VERSION.SDK_INT.toString() + " (" + Build.VERSION.RELEASE + ")",
                    response.errorMsg,
                    response.exceptionMessage,
                    response.completeResponse
                )
                email(
                    getString(R.string.feedback_email),
                    getString(R.string.app_name) + ": " + getString(R.string.register_email_subject),
                    emailBody
                )
            }
        }
        builder.setMessage(message)
        builder.setCancelable(true)
        val dialog = builder.create()
        // Since the dialog is cancellable, this listener runs whether the user taps OK, taps the
        // feedback button, or cancels. Only a successful result leads on to the next screen, so
        // after a failure the user stays here and can try again.
        dialog.setOnDismissListener {
            registrationResponseDialogDismissed(response.wasSuccessful())
        }
        dialog.show()
    }

    /**
     * On success this screen finishes after starting NotLoggedInActivity, so going back does not
     * return to registration.
     */
    private fun registrationResponseDialogDismissed(success: Boolean) {
        if (success) {
            val intent = intentFor<NotLoggedInActivity>()
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            startActivity(intent)
            finish()
        }
    }

    /**
     * The progress dialog is dismissed here too, so it does not outlive the activity's window if
     * the request is still pending.
     */
    override fun onDestroy() {
        //Cancels any pending task on destruction
        mRegisterTask.cancel()
        progressDialog?.dismiss()
        super.onDestroy()
    }
}
