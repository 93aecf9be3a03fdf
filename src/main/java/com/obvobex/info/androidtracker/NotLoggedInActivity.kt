/*
 * Shows the tracker's reporting state on a screen for a device that is not logged in, with buttons
 * for login, help and panic. onCreate wires the buttons and subscribes to the reporting-status
 * flow and the last-location LiveData. Every status change goes through populateReportingStatus,
 * which loads the tracking schedule off the main thread and then renders the first case that
 * applies: mock locations, then out-of-schedule, then the status itself. onResume refreshes the
 * server label, starts the tracking service and runs the background-permission dialog, which leads
 * into the GPS check; onDestroy cancels the shared coroutine scope.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Html
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.asLiveData

import com.google.android.material.snackbar.Snackbar
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.ReportingStatusRepository
import com.obvobex.info.androidtracker.data.ReportingStatusRepository.ReportingStatus
import com.obvobex.info.androidtracker.dialogs.PanicDialog
import com.obvobex.info.androidtracker.tracking.TrackingServiceDriver
import com.obvobex.info.androidtracker.utils.DateStringFormatUtils
import com.obvobex.info.androidtracker.utils.IntentUtils
import com.obvobex.info.androidtracker.utils.PermissionUtils
import com.obvobex.info.androidtracker.utils.SpannableTextUtils.color

import java.util.Date

import kotlinx.android.synthetic.main.activity_not_logged_in.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.alert
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.startActivity

class NotLoggedInActivity : AppCompatActivity() {
    /**
     * Main-dispatcher scope, so view updates inside its coroutines run on the UI thread; onDestroy
     * cancels it, so a schedule load still pending then never touches the views.
     */
    private val reportingScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_not_logged_in)
        // Rotating animation attached to the status ring, one second per turn; the ring's scale is
        // driven separately by ringAnimationStart and ringAnimationEnd.
        val animation = AnimationUtils.loadAnimation(this, R.anim.rotate_infinite)
        animation.duration = 1_000L
        animation.interpolator = AccelerateDecelerateInterpolator()
        ring.animation = animation
        // Raises the status icon above its siblings, so the rotating ring is drawn beneath it.
        imgReportingState.bringToFront()
        btnLogin.setOnClickListener { startActivity<LoginActivity>() }
        btnHelp.setOnClickListener { startActivity<HelpActivity>("logged_in" to false) }
        // The panic result is reported as a long snackbar anchored to the status icon, with a
        // success or failure message.
        btnPanic.setOnClickListener {
            PanicDialog(this)
                    .setCallback(object : PanicDialog.PanicCallback {
                        override fun onPanicResult(success: Boolean) {
                            val messageId = if (success) R.string.panic_successful else R.string.panic_unsuccessful
                            val snackbar = Snackbar.make(imgReportingState, messageId, Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }
                    })
                    .show()
        }
        // asLiveData makes the flow lifecycle-aware, so statuses are rendered only while this
        // activity is started, and each one re-renders the whole status area.
        ReportingStatusRepository.reportingStatus.asLiveData().observe(this) {
            Log.v("Received reporting status: $it")
            populateReportingStatus(it)
        }
        (application as TrackerApp).lastLocationRepository.lastLocationLiveData.observe(this) {
            // A null last location clears the label rather than leaving an older time on screen.
            it?.let {
                val datetime = DateStringFormatUtils.fullDatetime(Date(it.time))
                txtLastReportDatetime.text = getString(R.string.last_report, datetime)
            } ?: run {
                txtLastReportDatetime.text = ""
            }
        }
    }

    /**
     * Builds the server label from three coloured spans: a dark-gray prefix, the server name in
     * black and a dark-gray version suffix. The text is cleared first because onResume calls this
     * repeatedly and append would otherwise pile up copies. With no server name the label ends in
     * " N/A • Ver. 7.1.1".
     */
    private fun populate() {
        val app = (application as TrackerApp)
        val serverName = " ${app.prettyReportingServer ?: "N/A"}"
        val preServerNameTextSpan = color(ContextCompat.getColor(this, R.color.v3_darkgray), getString(R.string.associated_to))
        val serverNameTextSpan = color(ContextCompat.getColor(this, android.R.color.black), serverName)
        txtAssociatedToServer.text = ""
        txtAssociatedToServer.append(preServerNameTextSpan)
        txtAssociatedToServer.append(serverNameTextSpan)
        val appVersion = " \u2022 Ver. 7.1.1"
        val appVersionTextSpan = color(ContextCompat.getColor(this, R.color.v3_darkgray), appVersion)
        txtAssociatedToServer.append(appVersionTextSpan)
    }

    private fun populateReportingStatus(lastEvent: ReportingStatusRepository.ReportingStatus) {
        reportingScope.launch {
            val app = application as TrackerApp
            // The schedule is read on the IO dispatcher, and the coroutine resumes on the main
            // thread before any view is touched.
            val trackingSchedule = withContext(Dispatchers.IO) { app.getTrackingSchedule() }

            //Simple dumb border case
            if (app.mockLocationsEnabled) {
                imgReportingState.imageResource = R.drawable.ic_communication_error
                txtStateIndicator.setText(R.string.mock_locations_warning_title)
                txtStateIndicator.setTextColor(ContextCompat.getColor(this@NotLoggedInActivity, R.color.reporting_red))
                txtReportingState.setText(R.string.disable_mock_locations_in_settings)
                ringAnimationEnd()
                return@launch
            }

            //Lets see if the current tracking schedule matters
            if (trackingSchedule.isEnabled && !trackingSchedule.isInSchedule(System.currentTimeMillis()) && !app.isTrackingForced) {
                imgReportingState.imageResource = R.drawable.ic_communication_trouble
                txtStateIndicator.setText(R.string.out_of_tracking_schedule)
                txtStateIndicator.setTextColor(ContextCompat.getColor(this@NotLoggedInActivity, R.color.reporting_yellow))
                txtReportingState.text = getString(R.string.tracking_schedule_colon, trackingSchedule.toPrettyString())
                ringAnimationEnd()
                return@launch
            }

            // Picks the ring colour. Started grows the ring back into view and keeps the current
            // icon; the three final states shrink the ring away and set a matching icon.
            val statusColorId = when (lastEvent) {
                ReportingStatus.Successful -> {
                    ringAnimationEnd()
                    imgReportingState.imageResource = R.drawable.ic_communication_ok
                    R.color.reporting_green
                }
                ReportingStatus.Failed -> {
                    ringAnimationEnd()
                    imgReportingState.imageResource = R.drawable.ic_communication_error
                    R.color.reporting_red
                }
                ReportingStatus.NotConnected -> {
                    ringAnimationEnd()
                    imgReportingState.imageResource = R.drawable.ic_communication_trouble
                    R.color.reporting_yellow
                }
                ReportingStatus.Started -> {
                    ringAnimationStart()
                    R.color.reporting_gray
                }
            }
            val statusColor = ContextCompat.getColor(this@NotLoggedInActivity, statusColorId)
            ring.setColorFilter(statusColor)
            // For Started, only the detail text is cleared; txtStateIndicator keeps whatever the
            // previous status wrote.
            if (lastEvent == ReportingStatus.Started) {
                txtReportingState.text = ""
                return@launch
            }
            if (lastEvent == ReportingStatus.Failed || lastEvent == ReportingStatus.NotConnected) {
                if (lastEvent == ReportingStatus.Failed) {
                    txtStateIndicator.setText(R.string.not_reporting)
                    txtStateIndicator.setTextColor(ContextCompat.getColor(this@NotLoggedInActivity, R.color.reporting_red))
                } else {
                    txtStateIndicator.setText(R.string.not_connected)
                    txtStateIndicator.setTextColor(ContextCompat.getColor(this@NotLoggedInActivity, R.color.reporting_yellow))
                }
                // Both string arrays are read at indexes 0 and 1, so each needs at least two
                // entries.
                val textParts = resources.getStringArray(R.array.device_reporting_not_ok)
                val preText = color(ContextCompat.getColor(this@NotLoggedInActivity, android.R.color.black), textParts[0])
                val postText = color(ContextCompat.getColor(this@NotLoggedInActivity, R.color.v3_darkgray), textParts[1])
                txtReportingState.text = ""
                txtReportingState.append(preText)
                txtReportingState.append(postText)
            } else {
                txtStateIndicator.setText(R.string.reporting)
                txtStateIndicator.setTextColor(ContextCompat.getColor(this@NotLoggedInActivity, R.color.reporting_green))
                // The device description is padded with spaces so it reads as a separate word
                // between the two array parts; it falls back to "Android" when no device info is
                // set.
                val deviceDescription = app.deviceInfo?.description ?: "Android"
                val textParts = resources.getStringArray(R.array.device_reporting_ok)
                val preText = color(ContextCompat.getColor(this@NotLoggedInActivity, R.color.v3_darkgray), textParts[0])
                val devideDescriptionText = color(ContextCompat.getColor(this@NotLoggedInActivity, android.R.color.black), " $deviceDescription ")
                val postText = color(ContextCompat.getColor(this@NotLoggedInActivity, R.color.v3_darkgray), textParts[1])
                txtReportingState.text = ""
                txtReportingState.append(preText)
                txtReportingState.append(devideDescriptionText)
                txtReportingState.append(postText)
            }
        }
    }

    /**
     * Resets the ring to zero scale, then grows it to full size with the animator's default
     * duration.
     */
    private fun ringAnimationStart() {
        ring.scaleX = 0f
        ring.scaleY = 0f
        ring.animate()
                .scaleX(1f)
                .scaleY(1f)
                .start()
    }

    /**
     * Sets the ring to full size first, then shrinks it to nothing over three seconds. So a call
     * while the ring is already hidden still shows it at full size before it shrinks.
     */
    private fun ringAnimationEnd() {
        ring.scaleX = 1f
        ring.scaleY = 1f
        ring.animate()
                .setDuration(3_000L)
                .scaleX(0f)
                .scaleY(0f)
                .start()
    }

    override fun onResume() {
        super.onResume()
        val app = application as TrackerApp
        populate() // Lo que muestra
        // Runs on every resume, passing the current forced-tracking flag to the driver.
        TrackingServiceDriver.startForcedOrScheduleService(this, app.isTrackingForced) //Start the service whenever
        showHelpfulDialogs()
    }

    /**
     * The GPS check runs either right away, when no background-location request is needed, or
     * after the user cancels the permission dialog. Choosing settings skips it for this resume.
     * The dialog cannot be dismissed without picking a button.
     */
    private fun showHelpfulDialogs() {
        if (PermissionUtils.shouldRequestBackgroundLocationPermission(this)) {
            val builder = AlertDialog.Builder(this)
                    .setTitle(R.string.background_permission_needed_title)
                    .setPositiveButton(R.string.go_to_settings) { _, _ ->
                        IntentUtils.showBackgroundLocationPermissionScreen(this, PERMISSION_REQUEST_BACKGROUND_LOCATION)
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        checkGpsStatus()
                    }
                    .setCancelable(false)
            // From API 30 the system's own label for the background-location option is inserted
            // into an HTML message; older versions use a fixed message.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val backgroundLocationTxt = packageManager.backgroundPermissionOptionLabel
                var text = getString(R.string.background_permission_message, backgroundLocationTxt)
                builder.setMessage(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT))
            } else {
                builder.setMessage(R.string.background_permission_message_sdk_29)
            }
            builder.show()
        } else
            checkGpsStatus()
    }

    /**
     * Checks only the GPS provider and asks the user to enable it when it is off; declining just
     * closes the dialog.
     */
    private fun checkGpsStatus() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (!gpsEnabled) {
            alert {
                messageResource = R.string.start_gps
                isCancelable = false
                positiveButton(R.string.enable) { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                negativeButton(android.R.string.no) {}
            }.show()
        }
    }

    override fun onDestroy() {
        // The scope is cancelled before super.onDestroy, so its pending coroutines stop while the
        // views still exist.
        reportingScope.cancel()
        super.onDestroy()
    }

    companion object {
        /**
         * Request code passed to the background-location settings screen helper.
         */
        private const val PERMISSION_REQUEST_BACKGROUND_LOCATION = 1
    }
}
