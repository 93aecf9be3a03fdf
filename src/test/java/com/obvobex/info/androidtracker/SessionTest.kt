/*
 * Tests how a session ends or is renewed. Logging out goes through Settings, which TrackerActivity
 * opens for a result; that result is handed back by hand so TrackerActivity can open the home. The
 * other two tests store credentials without logging in, so the API call has to log in again by
 * itself. When the server rejects those credentials, the app clears them and goes back to
 * SplashActivity.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface
import android.widget.TextView
import com.obvobex.info.androidtracker.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Closing the session from Settings; the silent re-login, and the forced logout when the credentials stop working. */
class SessionTest : AppTest() {

    @Test
    fun closeSessionFromSettingsLogsOutAndOpensTheHome() {
        registerDevice()
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        val tracker = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        shadowOf(tracker).clickMenuItem(R.id.action_settings)
        // Drains the started-for-result queue until the Settings intent turns up. That same intent
        // is reused later so the result can be matched to the request.
        val forSettings = generateSequence { shadowOf(tracker).nextStartedActivityForResult }
            .first { it.intent.component?.className == SettingsActivity::class.java.name }.intent
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, forSettings).setup().get()
        settings.findViewById<TextView>(R.id.txtCloseSession).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { settings.isFinishing.takeIf { it } }
        // Robolectric does not pass a finishing activity's result to its caller, so it is
        // delivered to TrackerActivity here with the same intent and the result code Settings set.
        shadowOf(tracker).receiveResult(forSettings, shadowOf(settings).resultCode, null)
        waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == NotLoggedInActivity::class.java.name } }
        assertFalse(app.userCredentialsRepository.validCredentials())
    }

    @Test
    fun withoutASessionTheStoredCredentialsLogInAgainSilently() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        // No login has been made, so the stored credentials alone must be enough to fetch the
        // groups. Their count must match the server's poi_groups rows.
        val groups = runBlocking(Dispatchers.IO) { app.api.getGeofenceGroups() }
        assertEquals(server.rows("poi_groups").asJsonArray.size(), groups?.size)
    }

    @Test
    fun aRejectedReloginLogsOutAndGoesBackToTheSplash() {
        registerDevice()
        // The stored password differs from the server's, so the silent re-login is refused.
        app.userCredentialsRepository.setCredentials("demo", "driver", "changed-on-the-server")
        Robolectric.buildActivity(DownloadActivity::class.java).setup()
        // The call runs without being awaited. The refused re-login it triggers is what must start
        // SplashActivity.
        GlobalScope.launch(Dispatchers.IO) { app.api.getGeofenceGroups() }
        val splash = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name } }
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        assertFalse(app.userCredentialsRepository.validCredentials())
    }
}
