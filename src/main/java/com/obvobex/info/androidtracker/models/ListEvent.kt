/*
 * Models one row of an event history list. A row either wraps a single TrackerEvent, optionally
 * with an icon, a text and a color for extras, or groups several TrackerEvents in subEvents. The
 * Type decides how the row is treated, and isCheckIn is true only for the four EVENT_ types.
 */
package com.obvobex.info.androidtracker.models

import com.obvobex.info.androidtracker.adapters.EventHistoryAdapter
import java.util.LinkedList

open class ListEvent(
    var type: EventHistoryAdapter.Type,
) {
    var singleItem = true
    val subEvents = arrayListOf<TrackerEvent>()
    var event: TrackerEvent? = null
    var extrasIcon: Int? = null
    var extrasText: String? = null
    var extrasColor: String? = null

    constructor(event: TrackerEvent, type: EventHistoryAdapter.Type) : this(type) {
        this.event = event
    }
    constructor(event: TrackerEvent, type: EventHistoryAdapter.Type, extrasIcon: Int, extrasText : String, extrasColor: String?) : this(type) {
        this.event = event
        this.extrasIcon = extrasIcon
        this.extrasText = extrasText
        this.extrasColor = extrasColor
    }

    /**
     * Builds a grouped row. addAll copies the given events into subEvents in their order, and
     * event stays null.
     */
    constructor(events: LinkedList<TrackerEvent>, type: EventHistoryAdapter.Type) : this(type) {
        subEvents.clear()
        subEvents.addAll(events)
        singleItem = false
    }

    override fun toString(): String {
        val sb = StringBuilder()
        // A row built from a list has no event, so only the first sub-event's type value and the
        // count appear, as in "X - subEventsCount: 3".
        event?.let { sb.append(it.type.value) }
        if (subEvents.isNotEmpty()) {
            sb.append(subEvents[0].type.value)
            sb.append(" - subEventsCount: ")
            sb.append(subEvents.size)
        }
        return sb.toString()
    }

    fun isCheckIn(): Boolean {
        return when (type) {
            EventHistoryAdapter.Type.EVENT_TOP,
            EventHistoryAdapter.Type.EVENT_MIDDLE,
            EventHistoryAdapter.Type.EVENT_BOTTOM,
            EventHistoryAdapter.Type.EVENT_SINGLE -> true
            else -> false
        }
    }

}
