/*
 * Opens the event history screen on click, with no extras passed.
 */
package com.obvobex.info.androidtracker

import android.view.View
import org.jetbrains.anko.startActivity

internal class OpenEventHistoryClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		listeners.activity.startActivity<EventHistoryActivity>()
	}
}
