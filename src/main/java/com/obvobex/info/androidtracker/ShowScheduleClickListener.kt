/*
 * Shows a dialog of the app's tracking schedule, converted to its time-indexed form and titled
 * with the tracking_schedule string.
 */
package com.obvobex.info.androidtracker

import android.view.View
import com.obvobex.info.androidtracker.dialogs.ScheduleDialog

internal class ShowScheduleClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		ScheduleDialog.create(listeners.activity, listeners.app.getTrackingSchedule().timeIndexedSchedule(), R.string.tracking_schedule).show()
	}
}
