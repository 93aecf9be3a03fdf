/*
 * Checks that marking a stored tracker event as failed raises the history's count of unseen errors
 * by exactly one. The count is compared with the value taken before the change, so other events in
 * the database do not affect the result.
 */
package com.obvobex.info.androidtracker.db

import androidx.test.core.app.ApplicationProvider
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.TrackerEvent
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HistoryEventRepositoryTest {

    /** The event written to tracker.db and marked failed is the one the error badge of the history counts. */
    @Test
    fun anEventMarkedFailedCountsAsAnUnseenError() {
        val repository = ApplicationProvider.getApplicationContext<TrackerApp>().trackerDB.historyEventRepository
        // Errors seen one second ago, so both events added below are newer than that mark.
        repository.setErrorSeen(System.currentTimeMillis() - 1000)
        val failed = repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGIN))
        repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGOUT))
        val before = runBlocking { repository.getUnseenErrorsCount() }
        // Only the login event is marked failed; the logout event stays as it was and must not
        // change the count.
        repository.updateTrackerEventStatus(failed, RetryState.Status.ERROR, "offline")
        assertEquals(before + 1, runBlocking { repository.getUnseenErrorsCount() })
    }
}
