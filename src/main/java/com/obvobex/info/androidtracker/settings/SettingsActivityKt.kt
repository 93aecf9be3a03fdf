/*
 * Writes a week of stored logs into four text files and shares them through a chooser, checks that
 * every permission in an array is granted, and quotes CSV cells. sendLogs is suspending: each file
 * write switches to the IO dispatcher, while the intent is built and started on the caller's
 * dispatcher.
 */
package com.obvobex.info.androidtracker.settings

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.repository.model.Preferences
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SettingsActivity.sendLogs(prefs: Preferences, app: TrackerApp) {
    // The week offset is 604,800,000 ms, which is inside Int range, so the Int product does not
    // overflow before it is subtracted from the Long time.
    try {
        // Logs from the last week up to one minute ahead
        val logs = ATLog.getStoredLogsWithinDates(
            Date(System.currentTimeMillis() - 1_000 * 60 * 60 * 24 * 7),
            Date(System.currentTimeMillis() + 1000 * 60)
        )
        // The files are written one after another, each in its own IO switch, and their results go
        // into EXTRA_STREAM in this same order.
        val logFile = withContext(Dispatchers.IO) {
            storeTextToFile(app, "logs.txt", logs.logs)
        }
        val rawFile = withContext(Dispatchers.IO) {
            storeTextToFile(app, "locations-raw.txt", logs.locationRaw)
        }
        val inputFile = withContext(Dispatchers.IO) {
            storeTextToFile(app, "locations-input.txt", logs.locationInput)
        }
        val finalFile = withContext(Dispatchers.IO) {
            storeTextToFile(app, "locations-stored.txt", logs.locationStored)
        }
        val intent = Intent(
            Intent.ACTION_SEND_MULTIPLE
        )
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@tracker.example"))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Android Logs - ${prefs.userFullName}")
        intent.putExtra(Intent.EXTRA_TEXT, emailBody(app, prefs))
        intent.putParcelableArrayListExtra(
            Intent.EXTRA_STREAM,
            arrayListOf(
                logFile,
                rawFile,
                inputFile,
                finalFile
            )
        )
        startActivity(Intent.createChooser(intent, "Send debug logs"))
    } catch (e: Exception) {
        // Any failure above, from reading the logs to starting the chooser, ends here as a long
        // toast and an error log.
        Toast.makeText(app, "Failed to send logs ${e.message}", Toast.LENGTH_LONG).show()
        Log.e("", e)
    }
}

fun Array<out String>.hasPermissions(context: Context): Boolean {
    // An empty array yields true, since all has nothing to reject.
    return this.all {
        ActivityCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
    }
}

/**
 * One CSV cell: quoted, with inner quotes doubled, so commas and line breaks stay in the cell.
 */
internal fun SettingsActivity.toCsvCell(value: String): String {
    // Example: He said "hi" becomes "He said ""hi""".
    return "\"" + value.replace("\"", "\"\"") + "\""
}
