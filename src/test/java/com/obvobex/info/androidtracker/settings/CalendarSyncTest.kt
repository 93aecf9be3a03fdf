/*
 * Turns on calendar sync in SettingsActivity and follows it up to the first step that needs Google
 * Play services. A Google account is added to the shadow AccountManager, and the account picker's
 * result is fed back. The test then checks the stored account name and a shown progress dialog.
 * The token request then fails, and the code must show its own error toast and leave both the
 * switch and the setting off.
 */
package com.obvobex.info.androidtracker.settings

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.widget.Switch
import android.widget.TextView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.logIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The Google Calendar sync of jobs as far as it runs here: Google Play services and Google's servers can't be reached. */
class CalendarSyncTest : AppTest() {

    @Test
    fun theCalendarSwitchAsksForAGoogleAccountThenFailsToCreateTheCalendarAndTurnsOff() {
        logIn()
        shadowOf(AccountManager.get(app)).addAccount(Account("dana@example.com", "com.google"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // A non-empty version text is taken as the sign that the screen has finished loading
        // before the switch is clicked.
        waitFor { settings.findViewById<TextView>(R.id.txtAppVersion).text.takeIf { it.isNotEmpty() } }
        settings.findViewById<Switch>(R.id.switchConnectToCalendar).performClick()

        // The switch opens the account picker for a result, and its intent is answered with the
        // account that was added.
        val picker = shadowOf(settings).nextStartedActivityForResult
        shadowOf(settings).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "dana@example.com"))
        assertEquals("dana@example.com", app.calendarAccountName)
        assertTrue(ShadowDialog.getShownDialogs().any { it is android.app.ProgressDialog })
        // the account's token can't be had without Google Play services: the code's own failure path
        waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it == app.getString(R.string.calendar_could_not_be_created) } }
        // A switch left checked or a setting left enabled would each make this check fail.
        assertFalse(settings.findViewById<Switch>(R.id.switchConnectToCalendar).isChecked || app.syncWithCalendarEnabled())
    }
}
