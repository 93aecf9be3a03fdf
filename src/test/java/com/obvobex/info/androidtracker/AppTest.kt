package com.obvobex.info.androidtracker

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.gson.JsonParser
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.FormsDB
import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.services.CustomEventsDownloadService
import com.obvobex.info.androidtracker.tracking.db.LocationDB
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** The app as the manifest starts it, pointed at the server stand-in on a free port, location and notifications granted. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer
    val app: TrackerApp get() = ApplicationProvider.getApplicationContext()

    @Before
    fun startServer() {
        server = StubServer.start(0)
        app.reportingServer = server.url()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        // One process runs many apps here: WorkManager's once-per-process initializer may have run for none of them.
        if (runCatching { WorkManager.getInstance(app) }.isFailure) WorkManager.initialize(app, Configuration.Builder().build())
        // Work an earlier test left running may have opened a database for its own app after that test
        // ended (its files are gone or shared): each database belongs to this app before anything here uses it.
        databases.forEach { f -> f.get(null)?.let { if (contextOf(if (it is AppDB) it.openHelper else it)?.applicationContext !== app) f.set(null, null) } }
        TrackerDB.getInstance(app); FormsDB.getInstance(app); LocationDB.getInstance(app); AppDB.getInstance(app)
    }

    @After
    fun stopServer() {
        server.stop()
        // The databases are singletons of the process: the next test's app opens its own files.
        databases.forEach { it.set(null, null) }
        // A download the test started but never ran (no service runs here unless a test runs it) would
        // keep the next test's from starting, as no process outlives its services.
        CustomEventsDownloadService.running = false
    }

    private val databases = listOf(AppDB::class.java to "appDB", TrackerDB::class.java to "instance", FormsDB::class.java to "instance",
        LocationDB::class.java to "instance").map { (c, f) -> c.getDeclaredField(f).apply { isAccessible = true } }

    /** The context a database helper was built with (its first field of that type). */
    private fun contextOf(helper: Any): Context? = generateSequence<Class<*>>(helper.javaClass) { it.superclass }
        .flatMap { it.declaredFields.asSequence() }.firstOrNull { Context::class.java.isAssignableFrom(it.type) }
        ?.apply { isAccessible = true }?.get(helper) as Context?

    /** The stand-in knows this device as registered (as after a registration): /android.php answers OK PING. */
    fun registerDevice() = server.rows("devices").asJsonArray.add(JsonParser.parseString("{id: 9, batch: '${app.uniqueID}', alias: 'Van 9', user_id: 1}"))

    /** Runs the main looper until [value] gives non-null (work on other threads goes on meanwhile). */
    fun <T> waitFor(timeoutMs: Long = 15000, value: () -> T?): T {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    /** The next activity the app started, waiting for it. */
    fun nextActivity(): Intent = waitFor { shadowOf(app).nextStartedActivity }
}
