package com.obvobex.info.androidtracker.db

import android.os.Handler
import android.os.Looper
import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.test.core.app.ApplicationProvider
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.TrackerEvent
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HistoryEventRepositoryTest {

    @After
    fun tearDown() = ArchTaskExecutor.getInstance().setDelegate(null)

    @Test
    fun anEventMarkedFailedShowsInTheErrorList() {
        // The list's disk reads run at once here, not on the pool that earlier tests' apps may still keep busy.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) { Handler(Looper.getMainLooper()).post(runnable) }
            override fun isMainThread() = Looper.getMainLooper().isCurrentThread
        })
        val repository = ApplicationProvider.getApplicationContext<TrackerApp>().trackerDB.historyEventRepository
        val failed = repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGIN))
        repository.addEvent(TrackerEvent(TrackerEvent.Type.LOGOUT))
        repository.updateTrackerEventStatus(failed, RetryState.Status.ERROR, "offline")
        val errors = repository.getEventsWithError().apply { observeForever {} }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(failed to "offline"), errors.value!!.map { it.id to it.event_error_message })
    }
}
