/*
 * Shows the stored tracker event history as a list grouped by day under sticky headers, with
 * filtering, and it can retry failed events. Events are read from the repository on the IO
 * dispatcher, sorted newest first and filtered by type and status. They then become header rows
 * and item rows whose position types (top, middle, bottom, single) tell the adapter how each row
 * sits within its day. Loading and re-filtering both rebuild the rows under one mutex, because
 * generateListEvents writes the shared filteredEvents field that addAllPositionEvents reads by
 * index. Clicking a row opens a profile, an error dialog or the grouped positions.
 */
package com.obvobex.info.androidtracker

import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.brandongogetap.stickyheaders.StickyLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.obvobex.info.androidtracker.adapters.EventHistoryAdapter
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.ListEvent
import com.obvobex.info.androidtracker.models.ListEventHeader
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.models.UserStatusEventExtras
import com.obvobex.info.androidtracker.utils.DateStringFormatUtils
import java.util.Date
import java.util.LinkedList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.startActivity
import org.json.JSONException
import org.json.JSONObject

class EventHistoryActivity : AppCompatActivity(), EventHistoryAdapter.EventClickListener {

    /**
     * Extra key under which a grouped row's sub-events are passed to PositionEventsActivity.
     */
    companion object {
        const val EVENTS = "events"
    }

    /**
     * Comes from the options menu's action view, so it stays null until onCreateOptionsMenu runs;
     * the error banner button uses a safe call for that reason.
     */
    private var spinner: Spinner? = null
    /**
     * An event is kept only when its type is in typeFilters and its status is in statusFilters;
     * the spinner replaces both lists as a whole.
     */
    private var typeFilters: List<TrackerEvent.Type> = emptyList()
    private var statusFilters: List<Int> = emptyList()

    /**
     * Written by generateListEvents and then read by index in addAllPositionEvents, so it must be
     * set before any position grouping runs.
     */
    private var filteredEvents: List<TrackerEvent> = emptyList()
    /**
     * Last full load from the repository; re-filtering works on this cached list without querying
     * the database again.
     */
    var events: List<TrackerEvent> = emptyList()

    /**
     * Both scopes are cancelled in onDestroy; the mutex keeps a load and a re-filter from building
     * rows at the same time.
     */
    private val filterListScope = MainScope()
    private val eventsScope = MainScope()
    private val listMutex = Mutex()

    private var listEvents: List<ListEvent> = emptyList()
    /**
     * Default type filter for spinner positions 0 and 2; POSITION is not in it, so position rows
     * only appear when position 1 selects every type.
     */
    val relevantEvents = listOf(
            TrackerEvent.Type.CHECK_IN,
            TrackerEvent.Type.CHECK_IN_NOT_EFFECTIVE,
            TrackerEvent.Type.CUSTOM_EVENT,
            TrackerEvent.Type.NEW_GEOFENCE,
            TrackerEvent.Type.NEW_GEOFENCE_GROUP,
            TrackerEvent.Type.EDIT_GEOFENCE,
            TrackerEvent.Type.FORM_FILLED,
            TrackerEvent.Type.FORM_PHOTO,
            TrackerEvent.Type.FORM_SIGNATURE,
            TrackerEvent.Type.CHECK_IN_PHOTO_TAKEN,
            TrackerEvent.Type.CUSTOM_EVENT_PHOTO_TAKEN,
            TrackerEvent.Type.CUSTOM_EVENT_SIGNATURE,
            TrackerEvent.Type.JOB_COMPLETED,
            TrackerEvent.Type.JOB_CANCELLED,
            TrackerEvent.Type.JOB_STATUS_CHANGED,
            TrackerEvent.Type.JOB_CREATED,
            TrackerEvent.Type.JOB_EDITED,
            TrackerEvent.Type.USER_STATUS
    )
    private var showingRelevant = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_history)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeButtonEnabled(true)
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setColorSchemeResources(R.color.theme_pink)
        // Pull to refresh reloads everything from the database rather than only re-filtering.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            eventsScope.launch {
                loadEventsAsync()
            }
        }
        // Same filters as spinner position 0; the order of the statuses does not matter because
        // only contains is used on them.
        typeFilters = relevantEvents
        statusFilters = listOf(0, 2, 1)


        // The banner check runs before the first load in the same coroutine, so the two repository
        // calls happen in sequence.
        eventsScope.launch {
            showErrorBannerIfNeeded()
            loadEventsAsync()
        }
    }

    /**
     * Reads the unseen error count before marking errors as seen, so the banner reflects errors
     * present when the screen opened; they are marked seen even when the count is zero. The button
     * selects spinner position 2, which keeps relevant types with status 1, and hides the banner
     * even if the spinner is still null.
     */
    private suspend fun showErrorBannerIfNeeded() {
        val unseenErrorsCount = this.trackerDB.historyEventRepository.getUnseenErrorsCount()
        this.trackerDB.historyEventRepository.setErrorSeen()
        if (unseenErrorsCount > 0) {
            findViewById<LinearLayout>(R.id.history_errors).visibility = View.VISIBLE
            findViewById<Button>(R.id.history_errors_see_all).setOnClickListener {
                spinner?.setSelection(2)
                findViewById<LinearLayout>(R.id.history_errors).visibility = View.GONE
            }
        }
    }

    /**
     * Rows are built on IO inside the lock, but listEvents is assigned and the recycler updated
     * back on the caller's main dispatcher. The refresh indicator is cleared only after the
     * recycler has its new data.
     */
    suspend fun loadEventsAsync() {
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
        listEvents = listMutex.withLock {
            withContext(Dispatchers.IO) {
                events = this@EventHistoryActivity.trackerDB.historyEventRepository.allTrackerEvents()
                generateListEvents(events)
            }
        }
        initRecyclerView()
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
    }


    /**
     * Cancelling both scopes stops pending loads, filters and retries from touching views after
     * the activity is gone.
     */
    override fun onDestroy() {
        filterListScope.cancel()
        eventsScope.cancel()
        super.onDestroy()
    }

    /**
     * The first call creates the adapter and a StickyLayoutManager that takes the adapter; later
     * calls only push new rows through setData, keeping the existing layout manager.
     */
    private fun initRecyclerView() {
        if (findViewById<RecyclerView>(R.id.recyclerView).adapter == null) {
            val adapter = EventHistoryAdapter(this, listEvents, this)
            val stickyLayoutManager = StickyLayoutManager(this, adapter)
            stickyLayoutManager.elevateHeaders(true)
            findViewById<RecyclerView>(R.id.recyclerView).layoutManager = stickyLayoutManager
            findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        } else {
            val adapter = findViewById<RecyclerView>(R.id.recyclerView).adapter as EventHistoryAdapter
            adapter.setData(listEvents)
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_event_history, menu)
        // Picking a spinner item replaces the filters and rebuilds the rows from the cached
        // events.
        spinner = menu.findItem(R.id.action_filter_spinner).actionView as Spinner
        spinner!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                // Position 0 shows relevant types, 1 shows every type, 2 shows relevant types with
                // status 1 only; other positions leave the filters unchanged.
                when (position) {
                    0 -> {
                        typeFilters = relevantEvents
                        statusFilters = listOf(2, 0, 1)
                        applyFiltersAsync()
                    }
                    1 -> {
                        typeFilters = TrackerEvent.Type.values().toList()
                        statusFilters = listOf(2, 0, 1)
                        applyFiltersAsync()
                    }
                    2 -> {
                        typeFilters = relevantEvents
                        statusFilters = listOf(1)
                        applyFiltersAsync()
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }
        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    /**
     * Re-filters the cached events on the Default dispatcher without reloading; waiting on the
     * mutex makes it run after any load already in progress.
     */
    private fun applyFiltersAsync() {
        filterListScope.launch {
            listEvents = listMutex.withLock {
                withContext(Dispatchers.Default) {
                    generateListEvents(events)
                }
            }
            initRecyclerView()
        }
    }

    /**
     * Emits a header whenever relativeFull gives a new day string, then rows typed TOP for the
     * day's first entry and MIDDLE after it. When the day changes or the list ends, the previous
     * last row becomes SINGLE from TOP or BOTTOM from MIDDLE. Example: two plain events today and
     * one yesterday give header, ITEM_TOP, ITEM_BOTTOM, header, ITEM_SINGLE. On empty input it
     * returns an empty list and leaves filteredEvents unchanged.
     */
    fun generateListEvents(events: List<TrackerEvent>): List<ListEvent> {
        val listEvents = LinkedList<ListEvent>()

        if (events.isNotEmpty()) {
            filteredEvents = events
                .sortedByDescending(TrackerEvent::timestamp)
                .filter { e -> typeFilters.contains(e.type) }
                .filter { e -> statusFilters.contains(e.status)}
            if (filteredEvents.isNotEmpty()) {

                var currentDate: String
                var e = filteredEvents[0]

                currentDate = DateStringFormatUtils.relativeFull(Date(e.timestamp))
                listEvents += ListEventHeader(currentDate)

                var i: Int
                // A run of position events becomes one row; i is the index of the first event the
                // run did not consume.
                if (e.type == TrackerEvent.Type.POSITION)
                    i = addAllPositionEvents(listEvents, 0, EventHistoryAdapter.Type.ITEM_TOP, currentDate)
                else {
                    // Check-in and custom events use the EVENT_ row types, everything else the
                    // ITEM_ types.
                    val validEventType = if (e.isCheckInOrCustomEvent()) EventHistoryAdapter.Type.EVENT_TOP else EventHistoryAdapter.Type.ITEM_TOP
                    listEvents += e.toListEvent(validEventType)
                    i = 1
                }
                while (i < filteredEvents.size) {

                    e = filteredEvents[i]
                    val eventDate = Date(e.timestamp)
                    val dateStringRelative = DateStringFormatUtils.relativeFull(eventDate)

                    // A new day closes the previous day's last row before its header is added;
                    // which set of types is closed depends on isCheckIn.
                    if (dateStringRelative != currentDate) {
                        if (listEvents.last.isCheckIn()) {
                            if (listEvents.last.type == EventHistoryAdapter.Type.EVENT_TOP)
                                listEvents.last.type = EventHistoryAdapter.Type.EVENT_SINGLE
                            else if (listEvents.last.type == EventHistoryAdapter.Type.EVENT_MIDDLE)
                                listEvents.last.type = EventHistoryAdapter.Type.EVENT_BOTTOM
                        } else {
                            if (listEvents.last.type == EventHistoryAdapter.Type.ITEM_TOP)
                                listEvents.last.type = EventHistoryAdapter.Type.ITEM_SINGLE
                            else if (listEvents.last.type == EventHistoryAdapter.Type.ITEM_MIDDLE)
                                listEvents.last.type = EventHistoryAdapter.Type.ITEM_BOTTOM
                        }
                        currentDate = dateStringRelative

                        listEvents += ListEventHeader(currentDate)
                        if (e.type == TrackerEvent.Type.POSITION)
                            // The minus one offsets the i++ at the loop's end. Example: positions
                            // at 3, 4 and 5 with a different event at 6 return 6, so i becomes 5
                            // and then 6.
                            i = addAllPositionEvents(listEvents, i, EventHistoryAdapter.Type.ITEM_TOP, currentDate) - 1
                        else {
                            val validEventType = if (e.isCheckInOrCustomEvent()) EventHistoryAdapter.Type.EVENT_TOP else EventHistoryAdapter.Type.ITEM_TOP
                            listEvents += e.toListEvent(validEventType)
                        }
                    } else {
                        if (e.type == TrackerEvent.Type.POSITION)
                            i = addAllPositionEvents(listEvents, i, EventHistoryAdapter.Type.ITEM_MIDDLE, currentDate) - 1
                        else {
                            val validEventType = if (e.isCheckInOrCustomEvent()) EventHistoryAdapter.Type.EVENT_MIDDLE else EventHistoryAdapter.Type.ITEM_MIDDLE
                            listEvents += e.toListEvent(validEventType)
                        }
                    }
                    i++
                }
            }
            // When every event was filtered out, listEvents is empty and last throws
            // NoSuchElementException, which is caught here, so an empty list is returned.
            try {
                if (listEvents.last.isCheckIn()) {
                    if (listEvents.last.type == EventHistoryAdapter.Type.EVENT_TOP)
                        listEvents.last.type = EventHistoryAdapter.Type.EVENT_SINGLE
                    else if (listEvents.last.type == EventHistoryAdapter.Type.EVENT_MIDDLE)
                        listEvents.last.type = EventHistoryAdapter.Type.EVENT_BOTTOM
                } else {
                    if (listEvents.last.type == EventHistoryAdapter.Type.ITEM_TOP)
                        listEvents.last.type = EventHistoryAdapter.Type.ITEM_SINGLE
                    else if (listEvents.last.type == EventHistoryAdapter.Type.ITEM_MIDDLE)
                        listEvents.last.type = EventHistoryAdapter.Type.ITEM_BOTTOM
                }
            } catch (e: NoSuchElementException) {
                e.printStackTrace()
            }

        }
        return listEvents
    }

    /**
     * USER_STATUS events with a non-blank duration get an hourglass icon, the duration text and
     * the status colour; all others get a plain row.
     */
    private fun TrackerEvent.toListEvent(type: EventHistoryAdapter.Type): ListEvent =
            if (this.type == TrackerEvent.Type.USER_STATUS) {
                val userStatusEvent = UserStatusEventExtras.fromExtrasString(extras)
                if (!userStatusEvent.duration.isBlank()) {
                    ListEvent(this, type, R.drawable.ic_hourglass_empty_gray_18, userStatusEvent.duration, userStatusEvent.color)
                } else {
                    ListEvent(this, type)
                }
            } else {
                ListEvent(this, type)
            }

    /**
     * Starting at index, which callers have already checked is a POSITION event, collects
     * following position events until a non-position event or one on another day. It returns the
     * index of the first event it did not take.
     */
    private fun addAllPositionEvents(listEvents: LinkedList<ListEvent>, index: Int, type: EventHistoryAdapter.Type, currentDate: String): Int {
        var i = index + 1
        val e = filteredEvents[index]
        val temp = LinkedList<TrackerEvent>()
        temp.add(e)
        while (i < filteredEvents.size && filteredEvents[i].type == TrackerEvent.Type.POSITION) {

            val positionEvent = filteredEvents[i]
            val timestamp = positionEvent.timestamp
            if (DateStringFormatUtils.relativeFull(Date(timestamp)) != currentDate) {
                break
            }
            temp += positionEvent
            i++
        }

        // A lone position event is added on its own; consecutive ones of the same day are grouped
        if (temp.size == 1) {
            val singleEvent = temp[0]
            listEvents.add(ListEvent(singleEvent, type))
        } else {
            listEvents += ListEvent(temp, type)
        }

        return i
    }

    // Opens the matching profile, error dialog or position list for the clicked event
    override fun onEventClick(listEvent: ListEvent) {
        val event = listEvent.event
        // For check-in and custom types, checkInId is tried before customEventId, with -1 meaning
        // no id; a snackbar is shown when neither is set.
        if (event?.type == TrackerEvent.Type.CHECK_IN || event?.type == TrackerEvent.Type.CHECK_IN_NOT_EFFECTIVE || event?.type == TrackerEvent.Type.CUSTOM_EVENT) {
            if (event.checkInId != -1L) {
                startActivity<CheckInProfileActivity>("extra_check_in_id" to event.checkInId)
            } else if (event.customEventId != -1L) {
                startActivity<CustomEventProfileActivity>("extra_custom_event_id" to event.customEventId)
            } else {
                Snackbar.make(findViewById<Toolbar>(R.id.toolbar), R.string.check_in_info_not_found, Snackbar.LENGTH_LONG).show()
            }
        } else if (event?.status == TrackerEvent.STATUS_ERROR) {
            showErrorDialog(event)
        } else if (listEvent.subEvents.isNotEmpty()) {
            startActivity<PositionEventsActivity>(EVENTS to listEvent.subEvents)
        }
    }

    /**
     * The title depends on the event type. The message is the JSON errorMsg field, or else bullet
     * lines built from the errors array; raw text is used when it is not JSON or has neither
     * field.
     */
    private fun showErrorDialog(trackerEvent: TrackerEvent) {
        val message: String
        val titleResource = when (trackerEvent.type) {
            TrackerEvent.Type.NEW_GEOFENCE -> R.string.error_creating_poi
            TrackerEvent.Type.NEW_GEOFENCE_GROUP -> R.string.error_creating_poi_group
            else -> R.string.error
        }
        message = if (!TextUtils.isEmpty(trackerEvent.errorMessage)) {
            try {
                val jsonObject = JSONObject(trackerEvent.errorMessage!!)
                if (!jsonObject.isNull("errorMsg")) {
                    jsonObject.optString("errorMsg")

                } else if (!jsonObject.isNull("errors")) {

                    val errorsArray = jsonObject.optJSONArray("errors")
                    if (errorsArray != null && errorsArray.length() > 0) {
                        var temp = ""
                        for (i in 0 until errorsArray.length()) {
                            val attachedJsonObject = errorsArray.getJSONObject(i)
                            val name = attachedJsonObject.optString("name")
                            val error = attachedJsonObject.optString("error")
                            val value = attachedJsonObject.opt("value")
                            // Example: an entry with name radius, error too small and value 5 adds
                            // a newline, then "• radius: too small (5)"; substring(1) below drops
                            // the first newline.
                            temp = "$temp\n\u2022 $name: $error ($value)"
                        }
                        if (temp.isNotEmpty())
                            temp = temp.substring(1)
                        temp
                    } else {
                        trackerEvent.errorMessage!!
                    }
                } else {
                    trackerEvent.errorMessage!!
                }
            } catch (e: JSONException) {
                trackerEvent.errorMessage!!
            }
        } else {
            getString(R.string.no_message)
        }
        // The retry button is only added when the strategy reports the event as retryable; a
        // successful retry reloads the list, and a failed one shows a toast.
        val entityRetryStrategy = ViewModelFactory(this.application as TrackerApp).entityRetryFactory.create(trackerEvent)

        alert {
            this.titleResource = titleResource
            this.message = message
            positiveButton(android.R.string.ok) { _ -> }
            if (entityRetryStrategy.isRetryable()) {
                negativeButton(getString(R.string.retry)) { _ ->
                    eventsScope.launch {
                        if (entityRetryStrategy.retry()) {
                            loadEventsAsync()
                        } else {
                            Toast.makeText(this@EventHistoryActivity, getString(R.string.retry_failed), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }

        }.show()

    }

    /**
     * Opens the photo at the given path, titled with the POI name.
     */
    override fun onPhotoClick(path: String, poiName: String) {
        startActivity(PhotoActivity.intent(this, poiName, path))
    }

}
