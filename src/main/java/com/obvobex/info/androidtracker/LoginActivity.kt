/*
 * A login screen: it reads client, user and password, refuses the attempt if any is empty, and
 * otherwise signs in through the application's api on an IO thread. After a successful sign-in it
 * stores the server preferences and the credentials, records a LOGIN event in the history
 * repository, and replaces the task with DownloadActivity. A failed sign-in only shows a toast.
 * Every login coroutine runs under one shared Job that onDestroy cancels, and the progress dialog
 * is opened in login and closed in loginResult or onDestroy.
 */
package com.obvobex.info.androidtracker

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.utils.SpannableTextUtils
import com.obvobex.info.repository.internal.ServiceResponse
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.okButton

class LoginActivity : AppCompatActivity() {

    private var progressDialog: ProgressDialog? = null
    /**
     * Parent job of every login coroutine; cancelling it in onDestroy keeps a pending login from
     * resuming into loginResult after the activity is gone.
     */
    private val mLoginTask = Job()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A "message" string in the launching intent is formatted into R.string.login_message and
        // shown once in an alert with only an OK button.
        intent.extras?.let { b ->
            b.getString("message")?.let { message ->
                val message2 = String.format(getString(R.string.login_message), message)
                alert {
                    titleResource = R.string.login_message_title
                    this.message = message2
                    okButton { }
                }.show()
            }
        }

        // Fills txtLogin with the gray "login to " prefix followed by the reporting server name in
        // white.
        populate()

        findViewById<Button>(R.id.btnLogin).setOnClickListener {
            // Client and user are trimmed, so whitespace-only values count as empty for them.
            val client = findViewById<TextInputEditText>(R.id.edtClient).text.toString().trim()
            val user = findViewById<TextInputEditText>(R.id.edtUser).text.toString().trim()
            val password = findViewById<TextInputEditText>(R.id.edtPassword).text.toString()

            // For example, a client of "   " trims to "" and fails here, so login is never called.
            if (isAnyEmpty(client, user, password)) {
                val toast = Toast.makeText(this@LoginActivity, R.string.login_error, Toast.LENGTH_LONG)
                toast.show()
                toast.show()
                return@setOnClickListener
            }
            login(client, user, password)
        }
    }

    override fun onDestroy() {
        mLoginTask.cancel();
        // The dialog is dismissed before super.onDestroy so it does not outlive the activity's
        // window.
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }

    private fun populate() {
        val app = application as TrackerApp
        val message = getString(R.string.login) + " " + getString(R.string.to) + " "
        val cgray = ContextCompat.getColor(this, R.color.gray_border)
        val cwhite = ContextCompat.getColor(this, android.R.color.white)
        val ssgray = SpannableTextUtils.color(cgray, message)
        val sswhite = SpannableTextUtils.color(cwhite, app.prettyReportingServer)

        // The text is cleared first so the two appends are not added to earlier content.
        findViewById<TextView>(R.id.txtLogin).text = ""
        findViewById<TextView>(R.id.txtLogin).append(ssgray)
        findViewById<TextView>(R.id.txtLogin).append(sswhite)
    }

    // A lone apostrophe is treated as empty input
    private fun isAnyEmpty(vararg s: String): Boolean {
        for (x in s) {
            // The password is not trimmed, so " " passes, but "'" alone fails.
            if (TextUtils.isEmpty(x) || "'" == x) return true
        }

        return false
    }

    fun login(client: String, user: String, password: String) {
        // Any earlier dialog is closed so repeated taps do not stack them; this one is
        // indeterminate and not cancelable.
        progressDialog?.dismiss()
        progressDialog = ProgressDialog.show(this, null, getString(R.string.login_progress), true, false)
        CoroutineScope(Dispatchers.Main + mLoginTask).launch {
            // The network call and the preference fetch run on IO, and the coroutine resumes on
            // Main for the UI work in loginResult.
            val result = withContext(Dispatchers.IO) {
                val app = application as TrackerApp
                val response = app.api.loginWithCredentials(client, user, password)
                // Preferences are fetched only after a successful login.
                if (response.success)
                    app.setPrefs(app.api.getStsaPreferences())
                response
            }
            loginResult(result, client, user, password)
        }
    }

    private fun loginResult(response: ServiceResponse, client: String, user: String, password: String) {
        progressDialog?.dismiss()
        if (response.success) {
            val app = application as TrackerApp
            // Credentials are saved only after the server accepted them.
            app.userCredentialsRepository.setCredentials(client, user, password)
            val event = TrackerEvent(TrackerEvent.Type.LOGIN).setStatus(TrackerEvent.STATUS_OK)
            val repository = (application as TrackerApp).trackerDB.historyEventRepository

            repository.addEvent(event)
            val intent = intentFor<DownloadActivity>()
            // NEW_TASK together with CLEAR_TASK leaves DownloadActivity as the only activity in
            // the task, so Back cannot return to the login screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            startActivity(intent)
            finish()
        } else {
            val toast = Toast.makeText(this, R.string.error_while_login, Toast.LENGTH_SHORT)
            toast.show()
            toast.show()
        }
    }

}
