/*
 * Mirror of ErrorEventsListener: a new timestamp triggers the check against the current
 * error-events list, and nothing happens while that list is null.
 */
package com.obvobex.info.androidtracker

class ErrorTimestampListener(private val viewModel: MainViewModel,
                             private val activity: TrackerActivity)
    : (Long) -> Unit {

    override fun invoke(timestamp: Long) {
        viewModel.eventsWithErrorCount.value?.let {
            activity.checkErrorEvents(it, timestamp)
        }
    }

}
