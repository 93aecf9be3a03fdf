/*
 * Tests LoginActivity against the server on a registered device. The login helper fills client,
 * user and password and taps the button. Each test then checks where the app goes and what it has
 * stored.
 */
package com.obvobex.info.androidtracker

import android.widget.Button
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : AppTest() {

    private fun login(password: String) = Robolectric.buildActivity(LoginActivity::class.java).setup().get().apply {
        findViewById<EditText>(R.id.edtClient).setText("demo")
        findViewById<EditText>(R.id.edtUser).setText("driver")
        findViewById<EditText>(R.id.edtPassword).setText(password)
        findViewById<Button>(R.id.btnLogin).performClick()
    }

    @Test
    fun loginStoresTheCredentialsAndPrefsAndDownloads() {
        // The device is registered before logging in on this screen. Logging in on an unregistered
        // device is covered in LoginWithRegistrationActivityTest.
        registerDevice()
        login("secret")
        assertEquals(DownloadActivity::class.java.name, nextActivity().component?.className)
        assertTrue(app.userCredentialsRepository.validCredentials())
        assertEquals("driver", app.getPrefs().userName)
    }

    @Test
    fun aWrongPasswordIsToldAndNothingIsStored() {
        registerDevice()
        val activity = login("wrong")
        // The wait goes on until the latest toast is the login-error text; a toast with any other
        // text does not end it.
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == activity.getString(R.string.error_while_login) } }
        assertFalse(app.userCredentialsRepository.validCredentials())
    }
}
