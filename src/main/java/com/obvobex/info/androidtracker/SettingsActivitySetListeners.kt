/*
 * Wires the settings screen's switches and text rows to their listeners, sharing one
 * SettingsListeners instance among the click handlers. It then reads preferences asynchronously to
 * decide whether the debug card is shown. When shown, the card's controls get their initial state
 * before their listeners attach; when hidden, any enabled logging is cleared and turned off.
 * Reporting state is bound last.
 */
package com.obvobex.info.androidtracker

import android.view.View
import android.widget.Switch
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.tracking.log.ATLog
import info.obvobex.formslib.wizard.FormActivity

/**
 * Suspends at getPrefsAsync, so every listener above that call is attached before preferences are
 * read.
 */
internal suspend fun SettingsActivity.setListenersAsync(app: TrackerApp) {
    val listeners = SettingsListeners(this, app)
    findViewById<Switch>(R.id.switchForceTracking).setOnCheckedChangeListener(TrackingForcedListener(app))

    findViewById<AppCompatTextView>(R.id.txtEventHistory).setOnClickListener(OpenEventHistoryClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtTrackingSchedule).setOnClickListener(ShowScheduleClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtSyncApp).setOnClickListener(DownloadClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtSuggestions).setOnClickListener(SendEmailClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtRateApp).setOnClickListener(RateAppClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtHelp).setOnClickListener(HelpClickListener(listeners))

    findViewById<AppCompatTextView>(R.id.txtCloseSession).setOnClickListener(CloseSessionClickListener(listeners))
    // Uses an existing listener reference rather than constructing one here.
    findViewById<Switch>(R.id.switchConnectToCalendar).setOnCheckedChangeListener(calendarCheckedChangedListener)

    val prefs = app.getPrefsAsync()
    val clientId = prefs.clientId
    val reportingServer = app.reportingServer
    // Debug options are only offered for specific package / server / client id combinations
    val showDebugSettings =
            (app.packageName == "com.obvobex.info.androidtracker" && reportingServer.contains("staging.tracker.example") && clientId == 92L)
            || (app.packageName == "com.obvobex.info.androidtracker" && reportingServer.contains("dev.tracker.example") && clientId == 22L)
            || (app.packageName == "info.obvobex.lt" && clientId == 1L)
    // The card becomes GONE for every other package, server and client-id combination.
    findViewById<CardView>(R.id.debug_options).visibility = if (showDebugSettings) View.VISIBLE else View.GONE
    if (showDebugSettings) {
        findViewById<CardView>(R.id.debug_options).visibility = View.VISIBLE

        // Checked means Flutter forms, the inverse of FormActivity.forceNativeForms; it is set
        // before the listener attaches so that listener does not fire.
        findViewById<Switch>(R.id.flutterFormsSwitch).isChecked = !FormActivity.forceNativeForms
        findViewById<Switch>(R.id.flutterFormsSwitch).setOnCheckedChangeListener(ForceNativeFormsListener)

        findViewById<AppCompatTextView>(R.id.sendLogs).setOnClickListener(SendLogsClickListener(listeners, prefs))
        findViewById<AppCompatTextView>(R.id.clearLogs).setOnClickListener(ClearLogsClickListener(listeners))
        // Initial state is set before the listener is attached, so this assignment does not fire
        // LogsEnabledListener.
        findViewById<Switch>(R.id.enableLogging).isChecked = ATLog.isEnabled(app)
        findViewById<Switch>(R.id.enableLogging).setOnCheckedChangeListener(LogsEnabledListener(listeners))
    } else if (ATLog.isEnabled(app)) {
        // Without the debug card logging cannot be switched off, so stored logs are deleted and
        // logging is disabled.
        ATLog.cleanStoredLogs()
        ATLog.disableLogs(app)
    }
    // Runs after either branch, once preferences have been read.
    bindReportingState()
}
