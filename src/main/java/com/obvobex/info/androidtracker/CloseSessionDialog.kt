/*
 * Sets up a logout confirmation on an Anko alert builder, acting as a function over that builder
 * that sets the title, message and two buttons. Only the OK button acts, and the cancel handler is
 * empty.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.LogoutRepository

import com.obvobex.info.androidtracker.settings.SettingsActivity
import org.jetbrains.anko.AlertBuilder

class CloseSessionDialog(
    private val activity: SettingsActivity,
    private val app: TrackerApp) : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(dialog: AlertBuilder<out DialogInterface>) = with(dialog) {
        title = activity.getString(R.string.logout)
        message = activity.getString(R.string.sure_to_logout)
        positiveButton(R.string.ok) {
            LogoutRepository(app).logout()
            // The result is set before finish so it is in place when the calling activity is told
            // this one has closed.
            activity.setResult(TrackerActivity.RESULT_SETTINGS_CLOSE_SESSION)
            activity.finish()
        }
        negativeButton(R.string.cancel) {
        }
    }
}
