/*
 * Shows a list of tracker events, handed over in the starting intent under the EVENTS key, with
 * the event history layout and adapter. Each event is wrapped in a ListEvent whose row type comes
 * from its place in the list, so the adapter can draw the first, middle, last or only row
 * differently.
 */
package com.obvobex.info.androidtracker

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.EventHistoryActivity.Companion.EVENTS
import com.obvobex.info.androidtracker.adapters.EventHistoryAdapter
import com.obvobex.info.androidtracker.models.ListEvent
import com.obvobex.info.androidtracker.models.TrackerEvent

/**
 * The position events grouped under one row of the event history, one row each.
 */
class PositionEventsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val events = intent.getSerializableExtra(EVENTS) as ArrayList<TrackerEvent>
        val listEvents = events.mapIndexed { i, event ->
            val type = when {
                // The single case is checked before the index cases, because index 0 of a one-item
                // list is also its last index. For example, three events give TOP, MIDDLE, BOTTOM.
                events.size == 1 -> EventHistoryAdapter.Type.ITEM_SINGLE
                i == 0 -> EventHistoryAdapter.Type.ITEM_TOP
                i == events.size - 1 -> EventHistoryAdapter.Type.ITEM_BOTTOM
                else -> EventHistoryAdapter.Type.ITEM_MIDDLE
            }
            ListEvent(event, type)
        }
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@PositionEventsActivity)
            adapter = EventHistoryAdapter(this@PositionEventsActivity, listEvents)
        }
    }
}
