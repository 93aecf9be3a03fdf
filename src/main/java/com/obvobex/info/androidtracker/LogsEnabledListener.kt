/*
 * Turns debug logging on or off for the app to match the toggle's new checked state, passing the
 * application object the settings listeners hold.
 */
package com.obvobex.info.androidtracker

import android.widget.CompoundButton
import com.obvobex.info.androidtracker.tracking.log.ATLog

internal class LogsEnabledListener(
		private val listeners: SettingsListeners
) : CompoundButton.OnCheckedChangeListener {

	override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
		if (isChecked) {
			ATLog.enableLogs(listeners.app)
		} else {
			ATLog.disableLogs(listeners.app)
		}
	}
}
