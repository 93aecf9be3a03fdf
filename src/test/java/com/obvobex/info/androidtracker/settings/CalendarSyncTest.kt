package com.obvobex.info.androidtracker.settings

import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J50 as far as it runs here: Google's account picker and Calendar service can't be reached. */
class CalendarSyncTest : AppTest() {

    @Test
    fun theCalendarSwitchAsksForAGoogleAccountThenTriesToCreateTheCalendar() {
        logIn()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor { settings.findViewById<TextView>(R.id.txtAppVersion).text.takeIf { it.isNotEmpty() } }
        settings.findViewById<Switch>(R.id.switchConnectToCalendar).performClick()

        val picker = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "dana@example.com"))
        assertEquals("dana@example.com", app.calendarAccountName)
        // the calendar is being created: Google's Calendar service can't be reached from here
        assertTrue(ShadowDialog.getShownDialogs().any { it is android.app.ProgressDialog })
    }
}
