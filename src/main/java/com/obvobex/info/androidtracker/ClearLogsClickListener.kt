/*
 * Clears the stored debug logs on click, then shows a long toast in the settings activity
 * announcing the cleanup.
 */
package com.obvobex.info.androidtracker

import android.view.View
import android.widget.Toast
import com.obvobex.info.androidtracker.tracking.log.ATLog

internal class ClearLogsClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		ATLog.cleanStoredLogs()
		Toast.makeText(listeners.activity, "Cleaning debug logs...", Toast.LENGTH_LONG).show()
	}
}
