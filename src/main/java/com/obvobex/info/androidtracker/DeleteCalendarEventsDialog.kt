/*
 * Configures an Anko AlertBuilder with the title, message and buttons of the
 * delete-calendar-events confirmation. The settings activity is held only to pass to the
 * positive-button handler.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface
import com.obvobex.info.androidtracker.settings.DeleteCalendarEventsConfirm
import com.obvobex.info.androidtracker.settings.SettingsActivity
import org.jetbrains.anko.AlertBuilder

internal class DeleteCalendarEventsDialog(private val activity: SettingsActivity) : (AlertBuilder<out DialogInterface>) -> Unit {
    /**
     * Builds the confirmation dialog. Only OK deletes calendar events.
     */
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.titleResource = R.string.delete_calendar_events
        builder.messageResource = R.string.delete_calendar_events_message
        // The OK handler is the settings-package confirm class, built with the activity.
        builder.positiveButton(android.R.string.ok, DeleteCalendarEventsConfirm(activity))
        // Cancel uses a shared no-op object that needs no activity.
        builder.negativeButton(R.string.no, DeleteCalendarEventsCancel)
    }
}
