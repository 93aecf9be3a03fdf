package com.obvobex.info.androidtracker

import android.widget.CheckedTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.db.trackerDB
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

/** The status in the main screen's toolbar, and the picker it opens. */
class UserStatusPickerTest : AppTest() {

    /** Logged in as "Off duty" (the server's record), the main screen open, [name] picked in the picker. */
    private fun pick(name: String): TrackerActivity {
        logIn()
        runBlocking { app.getUserStatusRepositoryInstance().uploadUserStatusRecord(2, -1, System.currentTimeMillis() - 60_000) }
        val activity = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        val toolbarName = activity.findViewById<TextView>(R.id.main_user_status_name)
        waitFor { toolbarName.text.takeIf { it == "Off duty" } }
        activity.findViewById<android.view.View>(R.id.main_user_status).performClick()

        val list = waitFor { activity.supportFragmentManager.findFragmentByTag("USER_STATUS_PICKER")?.view }
            .findViewById<RecyclerView>(R.id.user_status_picker_list)
        val items = waitFor {
            list.measure(0, 0); list.layout(0, 0, 1000, 2000)
            (0 until list.childCount).map { list.getChildAt(it).findViewById<CheckedTextView>(R.id.user_status_item) }.takeIf { it.size == 3 }
        }
        // outside its POIs, "Loading at depot" can't be picked
        assertFalse(items.single { it.text == "Loading at depot" }.isEnabled)
        items.single { it.text == name }.performClick()
        waitFor { toolbarName.text.takeIf { it == name } }
        return activity
    }

    @Test
    fun pickingAStatusStoresItsRecordWithAHistoryEvent() {
        pick("Working")
        val record = offMain { app.getUserStatusRepositoryInstance().getCurrentStatus() }!!
        assertEquals(1L, record.userStatusId)
        assertEquals(2L, record.prevStatusId)
        val event = offMain { app.trackerDB.historyEventRepository.lastUserStatusEvent() }!!
        assertEquals(record.trackerEventId, event.id)
        assertTrue(event.extras!!.contains("Working"))
    }

    @Test
    fun aPickedStatusIsUploaded() {
        pick("Working")
        runUploads()
        val sent = server.rows("status_records").last().asJsonObject
        assertEquals(1L, sent["status_id"].asLong)
        assertEquals(0, offMain { app.getUserStatusRepositoryInstance().getCurrentStatus() }!!.status)
    }
}
