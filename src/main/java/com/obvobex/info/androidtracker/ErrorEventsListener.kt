/*
 * Reacts to a new list of error events by checking them against the last error-seen timestamp.
 * Nothing happens while that timestamp is still null.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.HistoryEventEntity

class ErrorEventsListener(private val viewModel: MainViewModel,
                          private val activity: TrackerActivity)
    : (List<HistoryEventEntity>) -> Unit {

    override fun invoke(list: List<HistoryEventEntity>) {
        viewModel.lastErrorSeenTimestamp.value?.let {
            activity.checkErrorEvents(list, it)
        }
    }
}
