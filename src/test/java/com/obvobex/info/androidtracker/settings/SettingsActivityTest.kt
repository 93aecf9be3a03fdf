/*
 * Exercises SettingsActivity's map type choice and its debug card. Picking satellite must store
 * the map type for both map layers, return result code 2 and finish the screen. With the default
 * settings the debug card stays hidden and turns stored logs off. With the reporting server and
 * prefs that the last test sets, the card shows and sends four log files through a chooser.
 */
package com.obvobex.info.androidtracker.settings

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.RadioButton
import com.google.android.gms.maps.GoogleMap
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.repository.model.Preferences
import info.obvobex.mapskit.factory.Maps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsActivityTest : AppTest() {

    private fun open(): SettingsActivity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    @Test
    fun pickingSatelliteStoresMapTypeAndReturnsResult2() {
        val settings = open()
        waitFor { settings.findViewById<RadioButton>(R.id.rbStreets).takeIf { it.isChecked } } // the default
        waitFor { settings.findViewById<RadioButton>(R.id.rbSatellite).performClick() }
        // Satellite is stored as MAP_TYPE_HYBRID for the Google map, while the map kit type is
        // SATELLITE.
        assertEquals(GoogleMap.MAP_TYPE_HYBRID, app.getMapType())
        assertEquals(Maps.Type.SATELLITE, app.getMapKitType()) // what the maps show
        assertEquals(2, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)
    }

    @Test
    fun debugCardIsHiddenOnOtherServersAndTurnsStoredLogsOff() {
        ATLog.enableLogs(app)
        val settings = open()
        // Waits until opening the screen has switched off the logs that were enabled above.
        waitFor { (!ATLog.isEnabled(app)).takeIf { it } }
        assertEquals(View.GONE, settings.findViewById<View>(R.id.debug_options).visibility)
    }

    @Test
    fun debugCardSendsTheFourLogFiles() {
        // The reporting server and prefs set here make the debug card visible, and they put the
        // user's full name into the mail subject.
        app.reportingServer = "https://dev.tracker.example"
        app.setPrefs(Preferences(clientId = 22, userFullName = "Dana Driver"))
        val settings = open()
        waitFor { settings.findViewById<View>(R.id.debug_options).takeIf { it.visibility == View.VISIBLE } }
        settings.findViewById<View>(R.id.sendLogs).performClick()

        // The started intent is a chooser that wraps the send intent under EXTRA_INTENT.
        val send = nextActivity().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Android Logs - Dana Driver", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val files = send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(4, files.size)
        // Every attached Uri must come from the app's own file provider authority.
        assertFalse(files.any { it.authority != app.packageName + ".fileprovider" })
    }
}
