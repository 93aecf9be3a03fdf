/*
 * Each test sets up the test WorkManager, logs in, and pushes a job notification through pushJob.
 * pushJob builds a OneSignal notification by reflection, with the job id as its additional data,
 * and hands it to the foreground handler held in OneSignal's static field. That handler must
 * enqueue one JobFromNotificationWorker, which the test driver releases and pushJob checks has
 * succeeded. The tests then read the local job store to see whether the job is kept or removed,
 * depending on whom the server assigns it to.
 */
package com.obvobex.info.androidtracker.services

import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.google.gson.JsonNull
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.offMain
import com.onesignal.OSNotification
import com.onesignal.OSNotificationReceivedEvent
import com.onesignal.OneSignal
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** A job push handed to the foreground handler TrackerApp registered with OneSignal; the worker run by WorkManager's test driver. */
class JobFromNotificationWorkerTest : AppTest() {

    /**
     * Reflection with isAccessible reaches the non-public constructor, the setter and the static
     * handler field, none of which the test can call directly.
     */
    private fun pushJob(id: Long) {
        val n = OSNotification::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
        OSNotification::class.java.getDeclaredMethod("setAdditionalData", JSONObject::class.java)
            .apply { isAccessible = true }.invoke(n, JSONObject("""{"jobId": $id}"""))
        val event = OSNotificationReceivedEvent::class.java.declaredConstructors.first()
            .apply { isAccessible = true }.newInstance(null, n) as OSNotificationReceivedEvent
        (OneSignal::class.java.getDeclaredField("notificationWillShowInForegroundHandler").apply { isAccessible = true }
            .get(null) as OneSignal.OSNotificationWillShowInForegroundHandler).notificationWillShowInForeground(event)
        // single fails the test if the handler enqueued no work, or more than one waiting item,
        // under the worker's tag.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(JobFromNotificationWorker::class.java.name).get()
            .single { it.state == WorkInfo.State.ENQUEUED }
        // The work is held by constraints, and setAllConstraintsMet lets it run now.
        offMain { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id) }
        // The state can be read straight away because initializeTestWorkManager without a
        // configuration runs work on a SynchronousExecutor.
        assertEquals(WorkInfo.State.SUCCEEDED, WorkManager.getInstance(app).getWorkInfoById(work.id).get()!!.state)
    }

    @Test
    fun aPushedJobIsStoredWhenMineAndRemovedWhenGivenToSomeoneElse() {
        // Initialized before anything can enqueue work, so the app's WorkManager calls go to the
        // test instance.
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        logIn()
        pushJob(101)
        assertEquals("Deliver coffee beans", offMain { app.appJobsRepository.getJobByServerId(101) }?.objective)

        val api = app.api.jobsRepository
        // Reassigning the job on the server to user 2 alone means the next push must drop it
        // locally.
        offMain { api.updateJob(api.fetchById(101)!!.copy(assignedUserId = 2, assignedUserIds = listOf(2))) }
        pushJob(101)
        assertNull(offMain { app.appJobsRepository.getJobByServerId(101) })
    }

    @Test
    fun aPushedJobLeftWithNoOneAssignedIsRemoved() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app)
        logIn()
        pushJob(101)
        // unassigned on the server (an update from the app cannot send an empty assignee)
        server.rows("jobs").asJsonArray.map { it.asJsonObject }.single { it["id"].asLong == 101L }
            .apply { add("assigned_user_id", JsonNull.INSTANCE); add("assigned_user_ids", JsonNull.INSTANCE) }
        pushJob(101) // succeeds, not retried
        // Both null fields together make the job count as assigned to no one, and the job must be
        // removed.
        assertNull(offMain { app.appJobsRepository.getJobByServerId(101) })
    }
}
