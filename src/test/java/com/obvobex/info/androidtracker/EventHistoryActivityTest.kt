/*
 * Opens EventHistoryActivity the way a user reaches it, from TrackerActivity's check-ins menu. It
 * checks how the screen shows a rejected group upload and how it groups the position events of one
 * day.
 */
package com.obvobex.info.androidtracker

import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.TrackerEvent
import info.obvobex.lib.pois.models.PoiGroup
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class EventHistoryActivityTest : AppTest() {

    private fun openHistory(): EventHistoryActivity {
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_check_ins)
        // Built from the intent TrackerActivity actually started, so the history gets the extras
        // that screen passes.
        return Robolectric.buildActivity(EventHistoryActivity::class.java, nextActivity()).setup().get()
    }

    @Test
    fun aFailedGroupUploadShowsTheServerErrorAndRetryRequeuesIt() {
        logIn()
        // "Customers" exists on the server: the upload fails with the server's error.
        runBlocking { app.poiGroupRepository.insertOrUpdatePoiGroup(PoiGroup(0, null, "Customers", "#00FF00")) }
        runUploadsUntil { true }
        val history = openHistory()
        waitFor { history.findViewById<View>(R.id.history_errors).takeIf { it.visibility == View.VISIBLE } }
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.findViewHolderForAdapterPosition(1) }.itemView.performClick() // row 0 is the day
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // The dialog must carry the server's error text from the failed upload.
        assertTrue(shadowOf(dialog).message.contains("Name already in use"))
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The wait skips events whose status is still 1 and ends on the first group event with
        // another status, which must be pending.
        val event = waitFor {
            offMain { app.trackerDB.historyEventRepository.allTrackerEvents() }
                .firstOrNull { it.type == TrackerEvent.Type.NEW_GEOFENCE_GROUP && it.status != 1 }
        }
        assertEquals(TrackerEvent.STATUS_PENDING, event.status)
    }

    @Test
    fun positionsOfADayAreGroupedUnderAllTypesAndOpenTogether() {
        logIn()
        val soon = System.currentTimeMillis() + 300_000L // newer than what the screens add meanwhile
        // The repeat gives the timestamps soon and soon - 1, the pair that the last assertion
        // looks for.
        repeat(2) { offMain { app.trackerDB.historyEventRepository.addEvent(TrackerEvent(TrackerEvent.Type.POSITION, soon - it, "40.4, -3.7")) } }
        val history = openHistory()
        val toolbar = history.findViewById<ViewGroup>(R.id.toolbar)
        // Searches the toolbar's views depth first for the type spinner, since it sits nested
        // inside them.
        fun spinnerIn(v: View): Spinner? = v as? Spinner ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { spinnerIn(g.getChildAt(it)) } }
        waitFor { spinnerIn(toolbar) }.setSelection(1) // all types
        val list = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Clicking the grouped row opens PositionEventsActivity with the day's positions in the
        // EVENTS extra.
        waitFor { list.findViewHolderForAdapterPosition(1) }.itemView.performClick()
        val positions = nextActivity()
        assertEquals(PositionEventsActivity::class.java.name, positions.component?.className)
        val grouped = (positions.getSerializableExtra(EventHistoryActivity.EVENTS) as List<*>).map { (it as TrackerEvent).timestamp }
        // The check uses containsAll rather than equality, since other positions of the same day
        // may be grouped with them.
        assertTrue(grouped.containsAll(listOf(soon, soon - 1)))
    }
}
