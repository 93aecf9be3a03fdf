/*
 * Delegates a click to the settings activity's rate-app handler.
 */
package com.obvobex.info.androidtracker

import android.view.View

internal class RateAppClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		listeners.activity.clickedRateApp()
	}
}
