/*
 * Registers through NewRegistrationActivity with a code. The register helper types the code, taps
 * the button, and collects every text of the first dialog that is not a progress dialog before
 * dismissing it. Each test can then check the server's answer as it was shown.
 */
package com.obvobex.info.androidtracker

import android.widget.Button
import android.widget.EditText
import android.app.ProgressDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class NewRegistrationActivityTest : AppTest() {

    private fun register(code: String): List<String> {
        val activity = Robolectric.buildActivity(NewRegistrationActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.txtRegistrationCode).setText(code)
        activity.findViewById<Button>(R.id.btnDoRegistration).performClick()
        // The progress dialog shown while the request runs is skipped, so only the result dialog
        // is read.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !is ProgressDialog } }
        return texts(dialog.window!!.decorView).also { dialog.dismiss() }
    }

    @Test
    fun aValidCodeRegistersTheDeviceAndOpensTheHome() {
        assertTrue(register("123456").any { "Demo Field Services" in it })
        assertEquals(NotLoggedInActivity::class.java.name, nextActivity().component?.className)
        assertTrue(app.isRegistered)
        assertEquals(app.uniqueID, server.rows("devices").asJsonArray[0].asJsonObject["batch"].asString)
    }

    @Test
    fun aWrongCodeShowsTheServersErrorAndStays() {
        assertTrue(register("000000").contains("Invalid registration code"))
        // Any activity start posted by the dismissed dialog has run by the time the assertion
        // checks that none happened.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
