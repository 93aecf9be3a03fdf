/*
 * Opens the help screen on click, passing a logged_in extra set to true.
 */
package com.obvobex.info.androidtracker

import android.view.View
import org.jetbrains.anko.startActivity

internal class HelpClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		listeners.activity.startActivity<HelpActivity>("logged_in" to true)
	}
}
