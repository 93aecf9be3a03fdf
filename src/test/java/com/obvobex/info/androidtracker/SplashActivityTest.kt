/*
 * Tests where SplashActivity sends the user. An unregistered device goes to the registration
 * login. A registered one goes to the logged-out home, or to the download once credentials are
 * stored and preferences have loaded. A link with a token and a code logs in and registers, while
 * a bad link shows each field error before the login. The start also asks for the notification
 * permission along with location.
 */
package com.obvobex.info.androidtracker

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class SplashActivityTest : AppTest() {

    @Test
    fun unregisteredDeviceGoesToLoginWithRegistration() {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(LoginWithRegistrationActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun registeredDeviceGoesToNotLoggedInWithoutSessionAndToDownloadWithOne() {
        registerDevice()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(NotLoggedInActivity::class.java.name, nextActivity().component?.className)

        // The same app state is reused, and storing credentials alone turns the next splash into
        // the path to DownloadActivity.
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(DownloadActivity::class.java.name, nextActivity().component?.className)
        assertEquals("preferences loaded from the server", "driver", app.getPrefs().userName)
    }

    @Test
    fun aLinkWithTokenAndCodeLogsInWithTheTokenRegistersAndDownloads() {
        // The token query parameter is used for the login and the code parameter for the
        // registration.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://tracker.example/login?token=demo-token&code=123456"))
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        assertEquals(DownloadActivity::class.java.name, nextActivity().component?.className)
        assertTrue(app.isRegistered)
        assertEquals("demo-token", app.userCredentialsRepository.token)
    }

    @Test
    fun aLinkWithAnUnknownTokenAndWrongCodeShowsTheFieldErrorsThenTheLogin() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://tracker.example/login?token=expired&code=000000"))
        Robolectric.buildActivity(SplashActivity::class.java, link).setup()
        val dialog = waitFor { ShadowDialog.getLatestDialog() }
        // Each field error is shown on its own bullet line with its key, value and error text.
        assertTrue(texts(dialog.window!!.decorView).contains("\u2022 key=code, value=000000, error=Invalid registration code"))
        dialog.dismiss()
        assertEquals(LoginWithRegistrationActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun theStartAsksForNotificationsWithLocation() {
        // The notification permission is denied, so the start has to ask for it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the dialog is accepted, the wait lasts until a permission request is made, and
        // POST_NOTIFICATIONS must be among the permissions requested.
        assertTrue(waitFor { shadowOf(splash).lastRequestedPermission }.requestedPermissions.contains(Manifest.permission.POST_NOTIFICATIONS))
    }
}
