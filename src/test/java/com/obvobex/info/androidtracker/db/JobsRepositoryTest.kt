/*
 * Runs the app's job repository against the fake server. One test downloads the jobs in full, then
 * fetches only changes, and checks that a job given to someone else goes away only after a full
 * fetch. The other test stores a status change at a given location and waits until the upload
 * carries that location. Job statuses are fetched before jobs in both tests.
 */
package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.fixAt
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.runUploadsUntil
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class JobsRepositoryTest : AppTest() {

    @Test
    fun downloadStoresMyJobsThenOnlyChangesAndAFullFetchDropsUnassignedOnes() {
        logIn()
        // The suspending downloads run inside offMain, blocking until they finish.
        offMain { runBlocking { downloads() } }
    }

    private suspend fun downloads() {
        val jobs = app.appJobsRepository
        val api = app.api.jobsRepository
        // the statuses come first, as in the app's download: they tell which jobs are open
        JobStatusesRepository(AppDB.getInstance(app).jobStatusesDao(), app.api.jobStatusesRepository, app.preferences).fetchJobsStatutes(app)
        jobs.fetchJobs()
        assertEquals("Deliver coffee beans", jobs.getJobByServerId(101)?.objective)
        assertEquals("Inspect warehouse doors", jobs.getJobByServerId(102)?.objective)

        // changed on the server after the download: the next fetch asks only for changes (since, in seconds)
        api.updateJob(api.fetchById(101)!!.copy(objective = "Deliver tea"))
        // Passing the newest change date turns this into a changes-only fetch.
        jobs.fetchJobs(jobs.lastChangedDate())
        assertEquals("Deliver tea", jobs.getJobByServerId(101)?.objective)

        // given to someone else: only a full fetch removes it here
        api.updateJob(api.fetchById(102)!!.copy(assignedUserId = 2, assignedUserIds = listOf(2)))
        jobs.fetchJobs(jobs.lastChangedDate())
        // The reassigned job is still there after the changes-only fetch.
        assertEquals("Inspect warehouse doors", jobs.getJobByServerId(102)?.objective)
        jobs.fetchJobs()
        // A full fetch no longer returns job 102, so it is removed here.
        assertNull(jobs.getJobByServerId(102))
    }

    @Test
    fun aStatusChangeKeepsTheLocationItWasMadeAtAndSendsIt() {
        logIn()
        val jobs = app.appJobsRepository
        val statuses = JobStatusesRepository(AppDB.getInstance(app).jobStatusesDao(), app.api.jobStatusesRepository, app.preferences)
        val at = fixAt(40.4, -3.7)
        offMain { runBlocking {
            statuses.fetchJobsStatutes(app)
            jobs.fetchJobs()
            // Status 1 is "Done"; at is the fix the change is recorded at.
            jobs.storeJob(jobs.getJobByServerId(101)!!, statuses.getById(1)!!, emptyList(), at) // "Done"
        } }
        val stored = offMain { jobs.getJobByServerId(101) }!!.latestLocation!!
        assertEquals(40.4, stored.latitude, 0.0)
        assertEquals(-3.7, stored.longitude, 0.0)

        // Waits until the server's job 101 has status 1, meaning the change was uploaded.
        runUploadsUntil { server.rows("jobs").asJsonArray.any { it.asJsonObject["id"].asLong == 101L && it.asJsonObject["status"].asInt == 1 } }
        val sent = server.rows("jobs").asJsonArray.map { it.asJsonObject }.single { it["id"].asLong == 101L }
        assertEquals(40.4, sent["latest_location"].asJsonObject["latitude"].asDouble, 0.0)
    }
}
