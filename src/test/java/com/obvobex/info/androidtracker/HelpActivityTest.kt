/*
 * Follows a help ticket from the Settings help link through HelpActivity to the server's tickets
 * table. It checks that the stored comment is trimmed and that the success toast appears.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.settings.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast

class HelpActivityTest : AppTest() {

    @Test
    fun ticketFromSettingsHelpReachesServerAndIsConfirmed() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        waitFor { settings.findViewById<android.view.View>(R.id.txtHelp).performClick() }
        val help = Robolectric.buildActivity(HelpActivity::class.java, nextActivity()).setup().get()
        help.btnOpenTicket.performClick()
        help.edtComment.setText("  GPS lost near the depot ")
        // performClick returns true only when a click listener ran, so the click is repeated until
        // the button handles it.
        waitFor { help.btnOpenTicket.performClick().takeIf { it } }

        val ticket = waitFor { server.rows("tickets").asJsonArray.firstOrNull() }.asJsonObject
        // The typed comment has spaces at both ends, and the server must hold it without them.
        assertEquals("GPS lost near the depot", ticket["comment"].asString)
        assertEquals(help.getString(R.string.ticket_success), waitFor { ShadowToast.getTextOfLatestToast() })
    }
}
