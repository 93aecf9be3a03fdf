/*
 * Drives the status picker on the main screen and checks what a pick leaves behind. The helper
 * pick seeds an "Off duty" record and opens TrackerActivity. It opens the picker fragment by its
 * tag, clicks a row, and waits until the repository's current status has the picked name. The
 * tests start from that point: one reads back the stored record and its history event, and one
 * makes the fake server refuse the upload and then accept it. The last test checks the duration
 * text on its own.
 */
package com.obvobex.info.androidtracker

import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.db.trackerDB
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The status in the main screen's toolbar, and the picker it opens. */
class UserStatusPickerTest : AppTest() {

    /** Logged in as "Off duty" (the server's record), the main screen open, [name] picked in the picker. */
    private fun pick(name: String): TrackerActivity {
        logIn()
        // Seeds the starting record a minute in the past, with status id 2; the first test later
        // expects 2 as prevStatusId.
        runBlocking { app.getUserStatusRepositoryInstance().uploadUserStatusRecord(2, -1, System.currentTimeMillis() - 60_000) }
        val activity = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        val toolbarName = activity.findViewById<TextView>(R.id.main_user_status_name)
        // The takeIf keeps the block null until the toolbar shows the seeded status, so the click
        // below lands on a loaded screen.
        waitFor { toolbarName.text.takeIf { it == "Off duty" } }
        activity.findViewById<android.view.View>(R.id.main_user_status).performClick()

        val list = waitFor { activity.supportFragmentManager.findFragmentByTag("USER_STATUS_PICKER")?.view }
            .findViewById<RecyclerView>(R.id.user_status_picker_list)
        val items = waitFor {
            // A RecyclerView only creates its rows during layout, so each retry measures and lays
            // it out before counting; the block stays null until all three rows exist.
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).map { list.getChildAt(it) }.takeIf { it.size == 3 }
        }
        fun item(name: String) = items.single { it.findViewById<CheckedTextView>(R.id.user_status_item).text == name }
        // outside its POIs, "Loading at depot" can't be picked
        assertEquals(android.view.View.VISIBLE, item("Loading at depot").findViewById<android.view.View>(R.id.user_status_disabled).visibility)
        item(name).findViewById<CheckedTextView>(R.id.user_status_item).performClick()
        // The pick is only done once the repository reports the new status, not merely once the
        // row has been clicked.
        waitFor { offMain { app.getUserStatusRepositoryInstance().getCurrentStatus() }?.takeIf { it.name == name } }
        return activity
    }

    @Test
    fun pickingAStatusStoresItsRecordWithAHistoryEvent() {
        val activity = pick("Working")
        waitFor { activity.findViewById<TextView>(R.id.main_user_status_name).text.takeIf { it == "Working" } } // the toolbar follows
        val record = offMain { app.getUserStatusRepositoryInstance().getCurrentStatus() }!!
        // Picking "Working" gives id 1, and the record keeps the seeded status 2 as the one it
        // replaced.
        assertEquals(1L, record.userStatusId)
        assertEquals(2L, record.prevStatusId)
        val event = offMain { app.trackerDB.historyEventRepository.lastUserStatusEvent() }!!
        assertEquals(record.trackerEventId, event.id)
        assertTrue(event.extras!!.contains("Working"))
    }

    @Test
    fun aPickedStatusIsUploadedOnceTheServerTakesIt() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret") // as the login screen stores them
        pick("Working")
        val statuses = server.rows("user_statuses").asJsonArray
        val working = statuses.single { it.asJsonObject["id"].asLong == 1L }
        // Taking row 1 off the server makes the upload of this status fail until it is put back
        // below.
        statuses.remove(working) // the server refuses the change: the upload fails
        fun status() = offMain { app.getUserStatusRepositoryInstance().getCurrentStatus() }!!.status
        // The test expects status 1 while the upload keeps failing, and 0 once the server accepts
        // it.
        runUploadsUntil { status() == 1 }
        statuses.add(working)
        runUploadsUntil { status() == 0 }
        val sent = server.rows("status_records").asJsonArray.last().asJsonObject
        assertEquals(1L, sent["status_id"].asLong)
        // The server keeps seconds, so the current time in milliseconds is divided by 1000, and a
        // two-minute gap is tolerated.
        assertTrue(Math.abs(sent["timestamp"].asLong - System.currentTimeMillis() / 1000) < 120) // in seconds
    }

    @Test
    fun theDurationOfAStatusSkipsEmptyUnits() {
        // 90,061,000 ms is 90,061 s: 86,400 s (1d) + 3,600 s (1h) + 60 s (1m) + 1 s.
        assertEquals(app.getString(R.string.duration_colon, "1d 1h 1m 1s "), 90_061_000L.completeDurationStr(app))
        // 7,205,999 ms gives 7,205 s, which is 2h and 5s; the zero minutes are left out and the
        // 999 ms are dropped.
        assertEquals(app.getString(R.string.duration_colon, "2h 5s "), 7_205_999L.completeDurationStr(app))
    }
}
