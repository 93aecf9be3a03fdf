package com.obvobex.info.androidtracker

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object DeleteCalendarEventsDialog : (AlertBuilder<out DialogInterface>) -> Unit {
    /**
     * Builds the confirmation dialog. Only OK deletes calendar events. Both handlers are stateless
     * objects holding no activity reference.
     */
    override fun invoke(builder: AlertBuilder<out DialogInterface>) {
        builder.setTitleResource(R.string.delete_calendar_events)
        builder.setMessageResource(R.string.delete_calendar_events_message)
        builder.positiveButton(android.R.string.ok, DeleteCalendarEventsConfirm)
        builder.negativeButton(R.string.no, DeleteCalendarEventsCancel)
    }
}
