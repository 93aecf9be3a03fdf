package com.obvobex.info.androidtracker

import android.app.Service
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.services.CleanDBService
import com.obvobex.info.androidtracker.services.CustomEventsDownloadService
import com.obvobex.info.androidtracker.services.DownloadIncrementalService
import com.obvobex.info.androidtracker.services.FormsDownloadService
import com.obvobex.info.androidtracker.services.UsersDownloadService
import org.junit.Assert.assertEquals
import kotlin.concurrent.thread
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Runs the next service the app started, as the system would. */
fun AppTest.runNextService() {
    // Robolectric queues started services without running them, so this waits for one and runs
    // create and startCommand itself.
    val intent = waitFor { shadowOf(app).nextStartedService }
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Service>
    Robolectric.buildService(cls, intent).create().startCommand(0, 1)
}

/**
 * Raw count over AppDB for any table name; the name is quoted with backticks.
 */
fun AppTest.count(table: String) = AppDB.getInstance(app).openHelper.readableDatabase
    .query("SELECT count(*) FROM `$table`").use { it.moveToFirst(); it.getInt(0) }

/** The refreshes TrackerActivity starts (POIs, forms, event reasons, users) and the housekeeping (old check-ins dropped). */
class DataSyncTest : AppTest() {

    @Before
    fun storeCredentials() = app.userCredentialsRepository.setCredentials("demo", "driver", "secret")

    @Test
    fun incrementalPoiRefreshAsksOnlyForChangesOnceThereArePois() {
        val prefs = DownloadPrefsRepository.fromContext(app)
        // The marker an hour ahead is replaced only when a download stores a date. The wait ends
        // once that has happened and the service has stopped.
        val refresh = {
            prefs.poisChangedDate = System.currentTimeMillis() / 1000 + 3600
            DownloadIncrementalService.exec(app, true)
            runNextService()
            waitFor { (prefs.poisChangedDate < System.currentTimeMillis() / 1000 + 60 && !DownloadIncrementalService.running).takeIf { it } }
        }
        refresh()
        assertEquals(3, count("Poi"))
        assertEquals(2, count("PoiGroup"))

        thread { AppDB.getInstance(app).openHelper.writableDatabase.execSQL("DELETE FROM Poi WHERE serverId = 1") }.join()
        // Had the second refresh fetched everything, POI 1 would come back. A count of 2 shows it
        // asked only for changes.
        refresh()
        assertEquals(2, count("Poi"))
    }

    @Test
    fun formsReasonsAndUsersAreRefreshed() {
        FormsDownloadService.exec(app)
        runNextService()
        CustomEventsDownloadService.exec(app)
        runNextService()
        UsersDownloadService.exec(app)
        runNextService()
        // Forms are stored asynchronously, so the list is polled until it holds both ids.
        assertEquals(listOf(1L, 2L), waitFor { app.formsDB.idList().sorted().takeIf { it.size == 2 } })
        waitFor { count("CustomEventReasonEntity").takeIf { it == 2 } }
        waitFor { count("UserEntity").takeIf { it == 2 } }
    }

    @Test
    fun aFormMissingLocallyButUnchangedOnTheServerIsFetchedAgain() {
        thread {
            FormsDownloadService.downloadForms(app, false)
            // Leaves only form 1, then marks forms as unchanged until an hour from now. Form 2
            // therefore returns only if the incremental download notices that it is missing.
            app.formsDB.deleteNotInIds(listOf(1L))
            DownloadPrefsRepository.fromContext(app).formsChangedDate = System.currentTimeMillis() / 1000 + 3600
            FormsDownloadService.downloadForms(app, true)
        }.join()
        assertEquals(listOf(1L, 2L), app.formsDB.idList().sorted())
    }

    @Test
    fun housekeepingDropsCheckInsOlderThanThreeMonths() {
        val dao = AppDB.getInstance(app).checkInDao()
        val day = 24 * 3600 * 1000L
        thread {
            // Ages of 100 and 10 days: only the first is older than about three months, so one row
            // must remain.
            for (age in listOf(100, 10)) {
                dao.insert(CheckIn(null, System.currentTimeMillis() - age * day, 1, 1, "Cafe Sol", 1, 1, "Customers",
                    40.4, -3.7, 5.0, 0.0, 0.0, null, null, null, CheckIn.Type.EFFECTIVE, 0, "g$age"))
            }
        }.join()
        CleanDBService.startCleanUp(app)
        runNextService()
        waitFor { count("CheckIn").takeIf { it == 1 } }
    }
}
