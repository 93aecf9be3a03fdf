/*
 * Checks that a registered but logged-out device's home shows the server together with the app
 * version, and that its login button starts LoginActivity.
 */
package com.obvobex.info.androidtracker

import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class NotLoggedInActivityTest : AppTest() {

    @Test
    fun homeShowsServerAndVersionAndLeadsToLogin() {
        registerDevice()
        val activity = Robolectric.buildActivity(NotLoggedInActivity::class.java).setup().get()
        val texts = screenTexts(activity)
        // The server name and the version must appear in one and the same text, and the full list
        // of texts becomes the failure message.
        assertTrue(texts.toString(), texts.any { app.prettyReportingServer in it && "Ver. 7.1.1" in it })
        activity.findViewById<Button>(R.id.btnLogin).performClick()
        val login = waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == LoginActivity::class.java.name } }
        assertEquals(LoginActivity::class.java.name, login.component?.className)
    }
}
