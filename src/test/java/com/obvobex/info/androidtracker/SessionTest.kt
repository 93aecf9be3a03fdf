package com.obvobex.info.androidtracker

import android.content.DialogInterface
import android.widget.TextView
import com.obvobex.info.androidtracker.settings.SettingsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** J08 closing the session from Settings and J09 the forced logout when the stored credentials stop working. */
class SessionTest : AppTest() {

    @Test
    fun closeSessionFromSettingsLogsOutAndReturnsCode3() {
        registerDevice()
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<TextView>(R.id.txtCloseSession).performClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { settings.isFinishing.takeIf { it } }
        assertEquals(3, shadowOf(settings).resultCode)
        assertFalse(app.userCredentialsRepository.validCredentials())
    }

    @Test
    fun aRejectedReloginLogsOutAndGoesBackToTheSplash() {
        registerDevice()
        app.userCredentialsRepository.setCredentials("demo", "driver", "changed-on-the-server")
        Robolectric.buildActivity(DownloadActivity::class.java).setup()
        GlobalScope.launch(Dispatchers.IO) { app.api.getGeofenceGroups() }
        val splash = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == SplashActivity::class.java.name } }
        assertEquals(SplashActivity::class.java.name, splash.component?.className)
        assertFalse(app.userCredentialsRepository.validCredentials())
    }
}
