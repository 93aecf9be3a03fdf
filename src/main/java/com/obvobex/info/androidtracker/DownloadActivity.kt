/*
 * Runs the first data download before the tracker screen opens. verifyDownload picks a path from
 * connectivity and earlier-download state. On some networks, checkDownloadSize first fetches a POI
 * count and may ask the user through a dialog; otherwise startDownload hands the work to
 * DownloadService. Progress comes back as broadcasts that downloadEventReceiver passes to
 * populate, which maps each event name to a fixed percentage animated by updateProgress. The END
 * event, or saved change dates found on resume, leads to goToTrackerActivity, which finishes this
 * activity.
 */
package com.obvobex.info.androidtracker

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.obvobex.info.androidtracker.app.CrashReporting
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.services.DownloadResult
import com.obvobex.info.androidtracker.services.DownloadService
import com.obvobex.info.androidtracker.utils.NetworkUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.intentFor
import org.jetbrains.anko.setTextResource

class DownloadActivity : AppCompatActivity() {
    companion object {
        /**
         * Together with the threshold below, a size warning appears above about 12,000 POIs:
         * 12,000 × 1,666.66 = 19,999,920 stays under, while 12,001 gives about 20,001,587 and goes
         * over.
         */
        private const val AVG_POI_BYTE_SIZE = 1_666.66
        private const val BYTE_SIZE_THREAHOLD = 20_000_000.0
    }

    private var animator: ValueAnimator? = null
    /**
     * Last value drawn on the bar; each new animation starts here, so the bar moves on from where
     * it stopped instead of from 0.
     */
    private var currentProgress = 0

    private var event: String? = null

    /**
     * Parent of downloadSizeScope; cancelling it in onDestroy stops a pending POI count request.
     */
    private val downloadSizeTask = Job()
    /**
     * Carries the reLogin flag across the warning dialog, whose continue button reads it after
     * checkDownloadSize has returned.
     */
    private var pendingReLogin = false
    private val downloadSizeScope = CoroutineScope(Dispatchers.Main + downloadSizeTask)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLogoutReceiver()

        setContentView(R.layout.activity_download)
        findViewById<Button>(R.id.btnTryAgain).setOnClickListener {
            verifyDownload(true)
        }
        verifyDownload()
    }

    /**
     * When online with a nonzero network type and no earlier download, the POI count is checked
     * first; any other online case starts at once. When offline, a message is shown, and with an
     * earlier download the user moves straight on to TrackerActivity.
     */
    private fun verifyDownload(reLogin: Boolean = false) {
        val app = (application as TrackerApp)
        val hasDownloadedBefore = DownloadPrefsRepository.fromContext(this).hasDownloadedBefore()
        if (app.isNetworkConnected) {
            if (NetworkUtils.getNetworkType(this) != 0 && !hasDownloadedBefore) {
                checkDownloadSize(reLogin)
            } else {
                startDownload(reLogin)
            }
        } else {
            findViewById<TextView>(R.id.txtMessage).setTextResource(R.string.no_internet_connection)
            if (hasDownloadedBefore) {
                goToTrackerActivity()
            }
        }
    }

    private fun checkDownloadSize(reLogin: Boolean = false) {
        // Runs on the main thread and switches to IO only for the count request, so the dialog and
        // the download start happen on the UI thread.
        downloadSizeScope.launch {
            val poiCount = withContext(Dispatchers.IO) {
                (application as TrackerApp).api.poisDownloadCount()
            }

            val poiCountSize = poiCount * AVG_POI_BYTE_SIZE

            if (poiCountSize > BYTE_SIZE_THREAHOLD) {
                pendingReLogin = reLogin
                showDownloadWarningDialog(poiCountSize)
            } else {
                startDownload(reLogin)
            }
        }
    }

    private fun goToTrackerActivity() {
        // Forwards the launch extras unchanged to TrackerActivity; SINGLE_TOP reuses an instance
        // already on top.
        startActivity(intentFor<TrackerActivity>(
                "from_notification" to intent.getBooleanExtra("from_notification", false),
                "chat_message" to intent.getStringExtra("chat_message"),
                "change_status" to intent.getBooleanExtra("change_status", false))
            .apply { addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP) })
        finish()
    }

    private fun startDownload(reLogin: Boolean = false) {
        populate("START")
        DownloadService.exec(this, true, reLogin)
    }

    private fun showDownloadWarningDialog(appDataSize: Double) {
        // The estimate is truncated to whole bytes and formatted, so 25,000,000 becomes "25 MB",
        // then rendered as HTML in the dialog's message view.
        val messageText = getString(R.string.download_warning_message, formatData(appDataSize.toLong()))
        val dialogContentView = View.inflate(this, R.layout.download_dialog, null)
        dialogContentView.findViewById<TextView>(R.id.txtMessage).text = Html.fromHtml(messageText)

        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.mobile_data_download)
            .setView(dialogContentView)
            .create()

        dialogContentView.findViewById<Button>(R.id.btnContinueWithData).setOnClickListener {
            startDownload(pendingReLogin)
            populate("START")
            alertDialog.dismiss()
        }

        // Only opens Wi-Fi settings and closes the dialog; no download starts from this button.
        dialogContentView.findViewById<Button>(R.id.btnConnectToWifi).setOnClickListener {
            startActivity(Intent(Settings.ACTION_WIFI_SETTINGS))
            alertDialog.dismiss()
        }

        alertDialog.show()
    }

    /**
     * The exponent is floor(log base unit of bytes), and the value is divided by unit^exp and
     * truncated: 1,500,000 with si gives exp 2, prefix 'M' and "1 MB". Without si an "i" is
     * appended, as in "MiB"; values under one unit print as plain bytes.
     */
    private fun formatData(bytes: Long, si: Boolean = true): String {
        val unit = if (si) 1000 else 1024
        if (bytes < unit) return "$bytes B"
        val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
        val pre = (if (si) "kMGTPE" else "KMGTPE")[exp - 1].toString() + if (si) "" else "i"
        return String.format("%d %sB", (bytes / Math.pow(unit.toDouble(), exp.toDouble())).toInt(), pre)
    }

    /**
     * Every call first resets the screen, then shows either the failure message or the step's
     * progress. Failures return before the event switch, so a failing END never opens
     * TrackerActivity, and only a permissions failure names the event in its message.
     */
    private fun populate(eventName: String?, current: Int = 0, count: Int = 0, status: DownloadResult = DownloadResult.SUCCESS) {
        Log.v("Download progress event=$eventName status=$status count=$current total=$count")
        CrashReporting.breadcrumb("Download progress event=$eventName status=$status count=$current total=$count")

        findViewById<Button>(R.id.btnTryAgain).visibility = View.GONE
        findViewById<TextView>(R.id.txtMessage).text = ""
        findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.VISIBLE

        animator?.cancel()

        if (status.isFailure()) {
            findViewById<TextView>(R.id.txtMessage).text =
                if (status == DownloadResult.FAILURE_PERMISSIONS) {
                    getString(R.string.error_downloading_permission, eventName)
                } else getString(R.string.error_downloading)

            CrashReporting.log(DownloadException("Failed to download data event=$eventName status=$status"))
            findViewById<Button>(R.id.btnTryAgain).visibility = View.VISIBLE
            return
        }

        when (eventName) {

            "START" -> {
                findViewById<TextView>(R.id.txtMessage).setTextResource(R.string.starting_download)
                findViewById<ProgressBar>(R.id.downloadProgressBar).progress = 0
            }

            "POI_GROUP" -> updateProgress(10)

            "POIS" -> {
                // POIS spans 15 to 60 percent by the reported fraction: 30 of 60 gives 15 + 0.5 ×
                // 45 = 37.5, shown as 37. A zero total skips the fraction and holds at 15.
                if (count != 0) {
                    updateProgress((15 + current.toDouble() / count * 45).toInt(), 300)
                } else {
                    updateProgress(15)
                }
            }

            "FORMS" -> updateProgress(65)

            "VEHICLE_ROUTE" -> updateProgress(70)

            "JOBS" -> updateProgress(75)

            "JOB_STATUSES" -> updateProgress(80)

            "USER_STATUS" -> updateProgress(85)

            "EVENT_REASONS" -> updateProgress(90)

            "USERS" -> updateProgress(95)

            "END" -> {
                findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.GONE
                // Still animates to 100 after hiding the bar, so the listener sets the success
                // text.
                updateProgress(100, 50)
                goToTrackerActivity()
            }

            null ->  {
                findViewById<ProgressBar>(R.id.downloadProgressBar).visibility = View.GONE
                findViewById<Button>(R.id.btnTryAgain).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Each frame writes its value back to currentProgress, so an animation cancelled midway leaves
     * the next one starting from the last frame drawn. At exactly 100 the text shows the success
     * message instead of a percentage.
     */
    private fun updateProgress(to: Int, duration: Long = 100) {
        animator = ValueAnimator.ofInt(currentProgress, to).apply {
            this.duration = duration
            addUpdateListener { animator ->
                val progress = animator.animatedValue as Int
                currentProgress = progress
                if (progress != 100) {
                    findViewById<TextView>(R.id.txtMessage).text = getString(R.string.downloading_progress, "$progress%")
                } else {
                    findViewById<TextView>(R.id.txtMessage).setTextResource(R.string.download_successful)
                }
                findViewById<ProgressBar>(R.id.downloadProgressBar).progress = progress
            }
            start()
        }
    }

    /**
     * Current and total default to 0 when absent, which populate treats as having no fraction.
     */
    private val downloadEventReceiver = object : BroadcastReceiver() {
        override fun onReceive(contxt: Context, intent: Intent) {
            val eventName = intent.getStringExtra("extra_event")
            val current = intent.getIntExtra("extra_count", 0)
            val count = intent.getIntExtra("extra_total", 0)
            val status = intent.getSerializableExtra("extra_status") as DownloadResult

            if (eventName != null) {
                event = eventName
                populate(eventName, current, count, status)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered only while resumed, so broadcasts sent while the activity is paused are not
        // received.
        registerReceiver(downloadEventReceiver, IntentFilter("action_download_event"))

        // Go to TrackerActivity if the download completed successfully before.
        val repository = DownloadPrefsRepository.fromContext(this)
        // Both dates must be positive; either one at 0 counts as no completed download.
        if (repository.poisChangedDate > 0 && repository.formsChangedDate > 0) {
            goToTrackerActivity()
        }
    }

    override fun onPause() {
        unregisterReceiver(downloadEventReceiver)
        super.onPause()
    }

    override fun onDestroy() {
        downloadSizeTask.cancel()
        super.onDestroy()
    }
}
