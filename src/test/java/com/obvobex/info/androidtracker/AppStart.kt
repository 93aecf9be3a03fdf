package com.obvobex.info.androidtracker

import android.Manifest
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.obvobex.info.androidtracker.app.TrackerApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start command (README, "Start the app"): Robolectric creates TrackerApp from the manifest, the reporting
 * server is set to -Dtracker.server, and the launcher activity of the manifest's intent filter starts; the activities
 * and services it starts in turn run too, until none comes for [QUIET_MS]. Prints the screen it reaches.
 * Not a test (its name keeps it out of `mvn test`): mvn -B -o test -Dtest=AppStart -Dtracker.server=URL
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val app: TrackerApp = ApplicationProvider.getApplicationContext()
        app.reportingServer = checkNotNull(System.getProperty("tracker.server")) { "-Dtracker.server=http://127.0.0.1:PORT" }
        // The user grants location and notifications when the app asks, as on a device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
        var activity: Activity? = null
        while (intent != null) {
            @Suppress("UNCHECKED_CAST")
            activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
            intent = nextActivity(app)
        }
        println("Screen: ${activity!!.javaClass.name}\n" + screenTexts(activity).joinToString("\n") { "  $it" })
    }

    /** Runs the main looper and the services the app starts until it starts an activity, or nothing for QUIET_MS. */
    private fun nextActivity(app: TrackerApp): Intent? {
        var quietSince = System.currentTimeMillis()
        while (System.currentTimeMillis() - quietSince < QUIET_MS) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it }
            shadowOf(app).nextStartedService?.let {
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(it.component!!.className) as Class<Service>, it).create().startCommand(0, 1)
                quietSince = System.currentTimeMillis()
            }
            Thread.sleep(20)
        }
        return null
    }

    companion object {
        const val QUIET_MS = 5000L
    }
}

/** The texts the user sees: the activity's visible text views, then those of the dialog in front. */
fun screenTexts(activity: Activity): List<String> =
    texts(activity.window.decorView) + (ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) } ?: emptyList())

fun texts(view: View): List<String> = when {
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}
