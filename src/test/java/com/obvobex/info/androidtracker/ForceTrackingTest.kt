/*
 * Checks that tapping the force-tracking switch in Settings sets the app's forced-tracking flag
 * and starts TrackingService.
 */
package com.obvobex.info.androidtracker

import android.widget.Switch
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.tracking.TrackingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ForceTrackingTest : AppTest() {

    @Test
    fun settingsSwitchForcesTracking() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Services started while the activity was set up are cleared, so the next started service
        // read below can only come from the click.
        shadowOf(app).clearStartedServices()
        settings.findViewById<Switch>(R.id.switchForceTracking).performClick()
        assertTrue(app.isTrackingForced)
        assertEquals(TrackingService::class.java.name, waitFor { shadowOf(app).nextStartedService }.component?.className)
    }
}
