/*
 * Collects the past week's stored logs, writes them and three location exports to files on the IO
 * dispatcher, and opens a share chooser to send them as attachments. The work runs in the
 * activity's loading scope, and any exception is caught and turned into a toast with its message.
 */
package com.obvobex.info.androidtracker

import android.content.Intent
import android.os.Parcelable
import android.view.View
import android.widget.Toast
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.androidtracker.tracking.log.StoredLogs
import com.obvobex.info.repository.model.Preferences
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class SendLogsClickListener(
		private val listeners: SettingsListeners,
		private val prefs: Preferences
) : View.OnClickListener {

	@Suppress("BlockingMethodInNonBlockingContext")
	override fun onClick(view: View) {
		with (listeners.activity) {
			loadingScope.launch {
				try {
					// The window starts seven days back: 7*24*60*60*1000 is 604,800,000 ms, which
					// still fits in Int; the end sits one minute ahead so entries written just now
					// fall inside.
					val start = Date(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)
					val end = Date(System.currentTimeMillis() + 60 * 1000)
					val logs: StoredLogs = ATLog.getStoredLogsWithinDates(start, end)
					val logUri = withContext(Dispatchers.IO) { storeTextToFile(listeners.app, "logs.txt", logs.logs) }
					val rawLocationsUri = withContext(Dispatchers.IO) { locationsRawUri(listeners.app, logs) }
					val inputLocationsUri = withContext(Dispatchers.IO) { locationsInputUri(listeners.app, logs) }
					val storedLocationsUri = withContext(Dispatchers.IO) { locationsStoredUri(listeners.app, logs) }
					val i = Intent(Intent.ACTION_SEND_MULTIPLE)
					i.type = "text/plain"
					i.putExtra(Intent.EXTRA_EMAIL, arrayOf("apps@mail.example"))
					i.putExtra(Intent.EXTRA_SUBJECT, "Android Logs - ${prefs.userFullName}")
					i.putExtra(Intent.EXTRA_TEXT, emailBody(listeners.app, prefs))
					// The four file URIs go in this order into the stream list that
					// ACTION_SEND_MULTIPLE reads as attachments.
					i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, ArrayList<Parcelable?>().apply {
						add(logUri)
						add(rawLocationsUri)
						add(inputLocationsUri)
						add(storedLocationsUri)
					})
					// The chooser lets the user pick which app sends the message.
					startActivity(Intent.createChooser(i, "Send debug logs"))
				} catch (ex: Exception) {
					Toast.makeText(listeners.app, "Failed to send logs ${ex.message}", Toast.LENGTH_LONG).show()
					Log.e("", ex)
				}
			}
		}
	}
}
