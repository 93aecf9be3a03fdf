package com.obvobex.info.androidtracker

import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.obvobex.info.androidtracker.tracking.LocationSender
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The device registered and the user "driver" logged in on the server stand-in, prefs loaded, as the login screens leave them. */
fun AppTest.logIn() = offMain {
    app.api.loginWithCredentials("demo", "driver", "secret", updatePrefs = true)
    app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
    app.api.registerDeviceWithCode("123456", app.uniqueID)
    app.isRegistered = true
}

/** Runs [block] on a worker thread, as the app runs its network and database work, and waits for it. */
fun <T> offMain(block: () -> T): T = java.util.concurrent.Executors.newSingleThreadExecutor().submit(block).get()

/** A GPS fix at lat/lon, as the location manager would report it (GPS on). */
fun AppTest.fixAt(lat: Double, lon: Double): Location = Location(LocationManager.GPS_PROVIDER).apply {
    latitude = lat; longitude = lon; accuracy = 5f; time = System.currentTimeMillis()
    val lm = shadowOf(app.getSystemService(LocationManager::class.java))
    lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    lm.simulateLocation(this)
}

/** Runs the upload queue, as the job scheduler would run the job LocationSenderDriver enqueued, until [done]. */
fun AppTest.runUploadsUntil(done: () -> Boolean) {
    val sender = Robolectric.buildService(LocationSender::class.java).create().get()
    val work = LocationSender::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
    waitFor { offMain { work.invoke(sender, Intent()) }; done().takeIf { it } }
}
