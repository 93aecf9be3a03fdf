/*
 * Tests the login screen that also registers an unregistered device. After a successful login a
 * dialog appears, and it is dismissed before the DownloadActivity start is read. The test then
 * checks the registration, the stored credentials, the server's device row and the event log. A
 * wrong password must leave the device unregistered and store no credentials.
 */
package com.obvobex.info.androidtracker

import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.TrackerEvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class LoginWithRegistrationActivityTest : AppTest() {

    private fun login(password: String) = Robolectric.buildActivity(LoginWithRegistrationActivity::class.java).setup().get().apply {
        findViewById<EditText>(R.id.edtClient).setText("demo")
        findViewById<EditText>(R.id.edtUser).setText("driver")
        findViewById<EditText>(R.id.edtPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun firstLoginRegistersTheDeviceStoresTheCredentialsAndDownloads() {
        login("secret")
        // Waits for the dialog the login shows and dismisses it before the started activity is
        // read.
        waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.dismiss()
        assertEquals(DownloadActivity::class.java.name, nextActivity().component?.className)
        assertTrue(app.isRegistered && app.userCredentialsRepository.validCredentials())
        // The server's first devices row must carry the app's uniqueID under batch.
        assertEquals(app.uniqueID, server.rows("devices").asJsonArray[0].asJsonObject["batch"].asString)
        // The last event_log row must be a LOGIN event, so the login is the most recent event
        // recorded.
        app.trackerDB.readableDB.rawQuery("SELECT event_type FROM event_log", null).use {
            assertTrue(it.moveToLast())
            assertEquals(TrackerEvent.Type.LOGIN.value, it.getString(0))
        }
    }

    @Test
    fun aPasswordEndingInASpaceLogsInAsTyped() {
        // The server user is given a password with a trailing space, so the login succeeds only if
        // the typed password is sent and stored untrimmed.
        server.rows("users").asJsonArray[0].asJsonObject.addProperty("password", "secret ")
        login("secret ")
        waitFor { ShadowDialog.getLatestDialog() as? AlertDialog }.dismiss()
        assertEquals(DownloadActivity::class.java.name, nextActivity().component?.className)
        assertEquals("secret ", app.userCredentialsRepository.password)
    }

    @Test
    fun aWrongPasswordIsToldAndNothingIsStored() {
        val activity = login("wrong")
        waitFor { screenTexts(activity).firstOrNull { it == activity.getString(R.string.login_error) } }
        assertFalse(app.isRegistered || app.userCredentialsRepository.validCredentials())
    }
}
