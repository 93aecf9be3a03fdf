/*
 * Delegates a click to the activity's sendEmail, passing along the clicked view.
 */
package com.obvobex.info.androidtracker

import android.view.View

internal class SendEmailClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		listeners.activity.sendEmail(view)
	}
}
