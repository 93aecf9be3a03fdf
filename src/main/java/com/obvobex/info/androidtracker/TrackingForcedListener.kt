/*
 * Copies a switch's checked state into the app's forced-tracking flag, then asks the tracking
 * service driver to start or schedule the service with that same value.
 */
package com.obvobex.info.androidtracker

import android.widget.CompoundButton

import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.tracking.TrackingServiceDriver

class TrackingForcedListener(
    private val app: TrackerApp
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            // Both branches write the flag before calling the driver.
            app.isTrackingForced = true
            TrackingServiceDriver.startForcedOrScheduleService(app, true)
        } else {
            app.isTrackingForced = false
            TrackingServiceDriver.startForcedOrScheduleService(app, false)
        }
    }
}
