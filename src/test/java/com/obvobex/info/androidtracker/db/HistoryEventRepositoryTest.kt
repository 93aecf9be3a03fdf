package com.obvobex.info.androidtracker.db

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.TrackerEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryEventRepositoryTest {

    @Test
    fun anEventMarkedFailedShowsInTheErrorList() {
        val repository = ApplicationProvider.getApplicationContext<TrackerApp>().trackerDB.historyEventRepository
        val failed = repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGIN))
        repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGOUT))
        repository.updateTrackerEventStatus(failed, RetryState.Status.ERROR, "offline")
        val errors = repository.getEventsWithError().apply { observeForever {} }
        val end = System.currentTimeMillis() + 5000
        while (errors.value.isNullOrEmpty() && System.currentTimeMillis() < end) shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(failed to "offline"), errors.value!!.map { it.id to it.event_error_message })
    }
}
