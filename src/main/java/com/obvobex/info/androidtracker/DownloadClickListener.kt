/*
 * Starts a background download through DownloadService on click, first showing a long snackbar
 * anchored to the activity's toolbar.
 */
package com.obvobex.info.androidtracker

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.google.android.material.snackbar.Snackbar
import com.obvobex.info.androidtracker.services.DownloadService

internal class DownloadClickListener(
		private val listeners: SettingsListeners
) : View.OnClickListener {

	override fun onClick(view: View) {
		val toolbar = listeners.activity.findViewById<Toolbar>(R.id.toolbar)
		Snackbar.make(toolbar, R.string.downloading_in_the_background, Snackbar.LENGTH_LONG).apply {
			show()
			// The OK action does nothing beyond letting the user dismiss the snackbar.
			setAction(R.string.ok, NoOpClickListener)
		}
		DownloadService.exec(listeners.activity, true)
	}
}
