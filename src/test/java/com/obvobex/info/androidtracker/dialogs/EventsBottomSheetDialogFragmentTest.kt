/*
 * Opens the events bottom sheet from the main screen's floating button and checks what it offers.
 * In one test, the check-in button opens the POI chooser with its options. In the other, once the
 * server's custom reasons have been downloaded, they replace the check-in button, and only the top
 * panic button remains visible.
 */
package com.obvobex.info.androidtracker.dialogs

import android.view.View
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.count
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.runNextService
import com.obvobex.info.androidtracker.services.CustomEventsDownloadService
import info.obvobex.lib.pois.ui.SelectPoiFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class EventsBottomSheetDialogFragmentTest : AppTest() {

    /**
     * Clicks the floating button once it exists and returns the sheet's view, found by its
     * fragment tag.
     */
    private fun openSheet(main: TrackerActivity): View {
        waitFor { main.findViewById<View>(R.id.fab) }.performClick()
        return waitFor { main.supportFragmentManager.findFragmentByTag("events_bottom_dialog_fragment")?.view }
    }

    @Test
    fun effectiveCheckInFromTheFabOpensThePoiChooser() {
        logIn()
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        openSheet(main).findViewById<View>(R.id.btnEffectiveCheckin).performClick()

        // Waits for the chooser fragment, then checks the two arguments it was started with.
        val chooser = waitFor { main.supportFragmentManager.fragments.filterIsInstance<SelectPoiFragment>().firstOrNull() }
        // A check-in needs a POI: no "current location" option; "new POI" as the user may create POIs.
        assertFalse(chooser.requireArguments().getBoolean("show_select_current_location"))
        assertTrue(chooser.requireArguments().getBoolean("show_add_new_poi"))
    }

    @Test
    fun theServersReasonsShowInPlaceOfTheCheckInsWithOnePanic() {
        logIn()
        // Queues the download of custom event reasons and runs that service; the wait below needs
        // both reasons stored.
        CustomEventsDownloadService.exec(app)
        runNextService()
        waitFor { count("CustomEventReasonEntity").takeIf { it == 2 } }
        val sheet = openSheet(Robolectric.buildActivity(TrackerActivity::class.java).setup().get())
        waitFor { sheet.findViewById<View>(R.id.customEventsRecyclerView).takeIf { it.isShown } }
        assertFalse(sheet.findViewById<View>(R.id.btnEffectiveCheckin).isShown)
        // Only the top panic button is shown; the lower one is hidden.
        assertEquals(listOf(true, false), listOf(R.id.btnPanicTop, R.id.btnPanic).map { sheet.findViewById<View>(it).isShown })
    }
}
