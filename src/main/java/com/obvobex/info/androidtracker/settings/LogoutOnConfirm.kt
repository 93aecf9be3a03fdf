/*
 * Dialog confirm action that logs the user out through LogoutRepository, then sets the
 * close-session result on the settings activity. It finishes the activity only after setting the
 * result, so the result is delivered.
 */
package com.obvobex.info.androidtracker.settings

import android.content.DialogInterface

import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.app.TrackerApp

internal class LogoutOnConfirm(
    private val app: TrackerApp,
    private val activity: SettingsActivity,
) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        LogoutRepository(app).logout()
        // Result code 3 tells the caller that the session was closed
        activity.setResult(TrackerActivity.RESULT_SETTINGS_CLOSE_SESSION)
        activity.finish()
    }
}
