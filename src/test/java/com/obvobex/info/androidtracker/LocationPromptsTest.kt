/*
 * Checks the prompt order on the logged-out home with GPS off: a background-location dialog comes
 * first, and declining it leads to a dialog asking to start GPS.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface
import android.location.LocationManager
import androidx.appcompat.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

class LocationPromptsTest : AppTest() {

    @Test
    fun backgroundLocationPromptThenGpsPrompt() {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        Robolectric.buildActivity(NotLoggedInActivity::class.java).setup()
        val background = ShadowDialog.getLatestDialog() as AlertDialog
        background.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        // The main looper runs the work queued by the negative click, so the second dialog is
        // shown before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(app.getString(R.string.start_gps), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }
}
