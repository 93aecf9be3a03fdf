/*
 * Sends a panic with a comment from the screen shown before login and waits for it to arrive on
 * the fake server. Only the low byte of each location's event code is compared, and 11 marks the
 * panic row. The comment and latitude sent must match what was entered and the fix that was set.
 */
package com.obvobex.info.androidtracker.dialogs

import android.view.View
import android.widget.Button
import android.widget.EditText
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.NotLoggedInActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.fixAt
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.runUploadsUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

class PanicDialogTest : AppTest() {

    @Test
    fun panicFromHomeScreenReachesServerAsEvent11WithTheComment() {
        logIn()
        // Sets the fix the panic is sent from; the latitude is checked against it below.
        fixAt(40.4168, -3.7038)
        val home = Robolectric.buildActivity(NotLoggedInActivity::class.java).setup().get()

        home.findViewById<View>(R.id.btnPanic).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtComment).setText("Flat tyre, need help")
        dialog.findViewById<Button>(R.id.btnSendPanic).performClick()

        // Upload passes run until a location whose event code has 11 in its low byte appears.
        runUploadsUntil { server.rows("locations").asJsonArray.any { it.asJsonObject["event"].asInt and 0xFF == 11 } }

        val panic = server.rows("locations").asJsonArray.single { it.asJsonObject["event"].asInt and 0xFF == 11 }.asJsonObject
        assertEquals("Flat tyre, need help", panic["extras"].asJsonObject["notes"].asString)
        // The latitude may differ from the fix by up to 0.0001 degrees.
        assertEquals(40.4168, panic["lat"].asDouble, 1e-4)
    }
}
