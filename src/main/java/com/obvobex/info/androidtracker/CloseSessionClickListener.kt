/*
 * Forwards a click to the settings activity's close-session handler, using nothing from the view.
 */
package com.obvobex.info.androidtracker

import android.view.View

internal class CloseSessionClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		listeners.activity.clickedCloseSession()
	}
}
