/*
 * The activity shows tracker settings (map type, forced tracking, optional Google Calendar sync,
 * version and device details, reporting status) and offers feedback email, store rating and
 * session closing. Every onResume refills the views from TrackerApp inside loadingScope, detaching
 * the switch and radio-group listeners while checked states are set so those writes cause no side
 * effects. Turning the calendar switch on builds a credential and Calendar service and opens the
 * account picker. On return, createAppCalendarWork runs in calendarNamesScope behind a progress
 * dialog, and handleCalendarLoadingResult then schedules the sync worker, reverts the switch, or
 * starts a recovery flow that comes back through onActivityResult.
 */
package com.obvobex.info.androidtracker.settings

import android.accounts.AccountManager
import android.app.Activity
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.calendar.CalendarScopes
import com.obvobex.info.androidtracker.CloseSessionDialog
import com.obvobex.info.androidtracker.DeleteCalendarEventsDialog
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.createAppCalendarWork
import com.obvobex.info.androidtracker.setListenersAsync
import com.obvobex.info.androidtracker.services.SyncJobsToCalendarWorker
import com.obvobex.info.androidtracker.data.ReportingStatusRepository
import com.obvobex.info.androidtracker.data.ReportingStatusRepository.ReportingStatus
import com.obvobex.info.androidtracker.utils.SpannableTextUtils
import com.obvobex.info.repository.model.Preferences

import java.io.File
import java.io.OutputStreamWriter
import java.io.Serializable

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collect

import org.jetbrains.anko.alert
import org.jetbrains.anko.email

class SettingsActivity : AppCompatActivity() {

	/**
	 * Holds at most one dialog: showProgress dismisses any earlier one before replacing it, and
	 * dismissProgress and onDestroy close it.
	 */
	var progress : ProgressDialog? = null

	/**
	 * Null until connectToGoogleCalendar runs in this instance, so an authorization result
	 * arriving while it is null does nothing.
	 */
	private var  credential : GoogleAccountCredential? = null
	/**
	 * Built with the same credential object, so it uses whichever account the picker later sets on
	 * that credential.
	 */
	internal var service : com.google.api.services.calendar.Calendar? = null

	/**
	 * Runs on the main thread, so the coroutines launched here may touch views directly.
	 */
	val loadingScope = MainScope()

	/**
	 * Stores the new state before acting on it. Turning the switch on starts the account-picker
	 * flow; turning it off only disables sync.
	 */
	internal val calendarCheckedChangedListener =  CompoundButton.OnCheckedChangeListener { _, isChecked ->
		val app = application as TrackerApp
		app.syncWithCalendarEnabled(isChecked)
		if (isChecked) {
			connectToGoogleCalendar()
		} else {
			app.syncWithCalendarEnabled(false)
		}

	}

	// Job backing the calendar scope, cancelled in onDestroy
	private val calendarNamesTask: CompletableJob = Job()
	/**
	 * Main dispatcher plus calendarNamesTask, so cancelling that Job in onDestroy cancels every
	 * calendar creation launched here.
	 */
	private val calendarNamesScope = CoroutineScope(Dispatchers.Main + calendarNamesTask)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_settings)

		val toolbar = findViewById<Toolbar>(R.id.toolbar)
		setSupportActionBar(toolbar)

		supportActionBar?.let {
			it.setDisplayHomeAsUpEnabled(true)
		}

		// Runs after setSupportActionBar, once the content view exists, so the views it needs can
		// be found.
		setListeners()
	}

	private fun setListeners() {
		val app = getApplication() as TrackerApp
		loadingScope.launch {
			setListenersAsync(app)
		}
	}

	/**
	 * Writes content to a private file in filesDir and returns a content URI for it that other
	 * apps can be granted. With MODE_PRIVATE, openFileOutput replaces any earlier file of the same
	 * name. The File built from filesDir points to that same path, so the URI refers to what was
	 * just written. getUriForFile throws IllegalArgumentException unless a provider with authority
	 * packageName + ".fileprovider" covers that directory.
	 */
	internal fun storeTextToFile(
		app: TrackerApp,
		filename: String,
		content: String
	): Uri {
		val filesDir = app.filesDir
		val outputFile = File(filesDir.absolutePath, filename)
		val outputStream = app.openFileOutput(filename, Context.MODE_PRIVATE)
		OutputStreamWriter(outputStream).use { osw ->
			osw.write(content)
		}
		return FileProvider.getUriForFile(app, app.packageName + ".fileprovider", outputFile)
	}

	private fun showDeleteCalendarEventsDialog() {
		alert(DeleteCalendarEventsDialog(this)).show();
	}

	/**
	 * Called from onResume, so returning from another screen shows current values again.
	 */
	private fun populate() {
		val app = applicationContext as TrackerApp
		loadingScope.launch {
			selectMapRadioButton(app.getMapType())

			val switchForceTracking: Switch = findViewById<Switch>(R.id.switchForceTracking)
			switchForceTracking.isChecked = app.isTrackingForced

			val prefs = app.getPrefsAsync()
			// Short-circuits: Play services is checked only when prefs.jobsAccess is true;
			// otherwise the calendar row is hidden.
			val hasGooglePlayServices = prefs.jobsAccess && checkGooglePlayServicesAvailable()
			findViewById<LinearLayout>(R.id.connectToGoogleCalendarLayout).visibility = if (hasGooglePlayServices) {
				View.VISIBLE
			} else {
				View.GONE
			}
			// Detaches the listener before setting the stored state; otherwise every resume with
			// sync enabled would fire the listener and reopen the account picker.
			findViewById<Switch>(R.id.switchConnectToCalendar).setOnCheckedChangeListener(null)
			findViewById<Switch>(R.id.switchConnectToCalendar).isChecked = app.syncWithCalendarEnabled()
			findViewById<Switch>(R.id.switchConnectToCalendar).setOnCheckedChangeListener(calendarCheckedChangedListener)

			// Server name and address come first, and the version is then appended as a separately
			// coloured black span.
			findViewById<TextView>(R.id.txtAppVersion).text = app.reportingServerName + " (" + app.prettyReportingServer + ") • "
			val spannableVersion = SpannableString("Ver. 5.18.10")
			spannableVersion.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannableVersion.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
			findViewById<TextView>(R.id.txtAppVersion).append(spannableVersion)



			// Set device info:
			val deviceInfo = app.deviceInfo
			// With no device info the device-name view keeps its layout text.
			deviceInfo?.let {
				findViewById<TextView>(R.id.txtDeviceName).text = getString(R.string.device_name)
				val spannableDeviceName = SpannableString(deviceInfo.description)
				spannableDeviceName.setSpan(ForegroundColorSpan(Color.BLACK), 0, spannableDeviceName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
				findViewById<TextView>(R.id.txtDeviceName).append(" ")
				findViewById<TextView>(R.id.txtDeviceName).append(spannableDeviceName)
			}
		}
	}

	/**
	 * The listener is removed around check() because it saves the type and finishes the activity.
	 * Map types other than normal and hybrid leave the group's selection unchanged.
	 */
	private fun selectMapRadioButton(mapType: Int) {
		removeMapRadioGroupListeners()
		when (mapType) {
			GoogleMap.MAP_TYPE_NORMAL -> findViewById<RadioGroup>(R.id.rgMapType).check(R.id.rbStreets)

			GoogleMap.MAP_TYPE_HYBRID -> findViewById<RadioGroup>(R.id.rgMapType).check(R.id.rbSatellite)
		}
		setMapRadioGroupListeners()
	}

	private fun removeMapRadioGroupListeners() {
		findViewById<RadioGroup>(R.id.rgMapType).setOnCheckedChangeListener(null)
	}

	private fun setMapRadioGroupListeners() {
		val app = getApplication() as TrackerApp
		// Any user selection saves the map type, reports RESULT_SETTINGS_MAP_CHANGED to the caller
		// and closes the screen.
		findViewById<RadioGroup>(R.id.rgMapType).setOnCheckedChangeListener { _, i ->
			when (i) {
				R.id.rbStreets -> app.setMapType(GoogleMap.MAP_TYPE_NORMAL)
				R.id.rbSatellite -> app.setMapType(GoogleMap.MAP_TYPE_HYBRID)
			}
			setResult(TrackerActivity.RESULT_SETTINGS_MAP_CHANGED)
			finish()
		}
	}

	override fun onResume() {
		super.onResume()
		populate()
	}

	/**
	 * Returns true when the status code is not user-resolvable; for example SUCCESS is not a
	 * resolvable error, so it yields true.
	 */
	private fun checkGooglePlayServicesAvailable(): Boolean {
		val connectionStatusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
		return !GoogleApiAvailability.getInstance().isUserResolvableError(connectionStatusCode)
	}

	private fun connectToGoogleCalendar() {
		Log.d("TrackerWithGoogleCalendar: Starting...", persist = true)
		val transport = NetHttpTransport()
		val jsonFactory = GsonFactory.getDefaultInstance()
		Log.d("TrackerWithGoogleCalendar: Transport: $transport", persist = true)
		Log.d("TrackerWithGoogleCalendar: JsonFactory: $jsonFactory", persist = true)

		// The credential asks for the full calendar scope; it has no account name until the picker
		// result is handled.
		credential = GoogleAccountCredential.usingOAuth2(this, setOf(CalendarScopes.CALENDAR))

		Log.d("TrackerWithGoogleCalendar: Credential: $credential", persist = true)

		service = com.google.api.services.calendar.Calendar.Builder(transport, jsonFactory, credential).setApplicationName(getString(R.string.app_name)).build()

		Log.d("TrackerWithGoogleCalendar: Service: $service", persist = true)

		val chooseAccountIntent = credential!!.newChooseAccountIntent()

		Log.d("TrackerWithGoogleCalendar: Starting activity through chooseAccountIntent: $chooseAccountIntent", persist = true)
		// The chosen account comes back in onActivityResult under REQUEST_ACCOUNT_PICKER.
		startActivityForResult(chooseAccountIntent, REQUEST_ACCOUNT_PICKER)
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		val app = getApplication() as TrackerApp

		// Only the picker and authorization request codes have branches; a
		// REQUEST_GOOGLE_PLAY_SERVICES result falls through without action.
		when (requestCode) {
			REQUEST_ACCOUNT_PICKER -> if (resultCode == Activity.RESULT_OK) {
				// A null intent or missing extra gives null, which is only logged, and the switch
				// stays on.
				val accountName = data?.let { it.extras?.getString(AccountManager.KEY_ACCOUNT_NAME) }
				Log.d("TrackerWithGoogleCalendar: CALENDAR_CHOOSE_ACCOUNT account: $accountName", persist = true)
				if (accountName != null) {
					Log.d("TrackerWithGoogleCalendar: accountName not null", persist = true)
					credential?.selectedAccountName = accountName
					app.calendarAccountName = accountName
					createAppCalendar(accountName)

				} else {
					Log.d("TrackerWithGoogleCalendar: accountName IS NULL", persist = true)
				}
			} else {
				// Cancelling the picker turns sync off and unchecks the switch. The listener is
				// still attached at this point, so it runs again with false.
				app.syncWithCalendarEnabled(false)
				val s = findViewById<Switch>(R.id.switchConnectToCalendar)
				s.isChecked = false
			}

			REQUEST_AUTHORIZATION -> if (resultCode == Activity.RESULT_OK) {
				// After the user grants access, creation is retried with the account already
				// selected on the credential.
				credential?.let { createAppCalendar(it.selectedAccountName) }
			} else {
				findViewById<Switch>(R.id.switchConnectToCalendar).isChecked = false
			}
		}

	}

	private fun createAppCalendar(accountName: String) {
		// The dialog is shown before the coroutine starts and is not cancellable, so it stays
		// until dismissProgress or onDestroy.
		showProgress()
		calendarNamesScope.launch {
			createAppCalendarWork(accountName)
		}
	}

	private fun showProgress() {
		if (progress != null) {
			progress?.dismiss()
		}
		progress = ProgressDialog.show(this, null, getString(R.string.creating_calendar), true, false)
	}


	internal fun dismissProgress() {
		progress?.dismiss()
	}

	/**
	 * The result arrives as a Serializable so that one value can carry either success, failure or
	 * an exception. A true result schedules the job sync, false reverts the switch, and the two
	 * exception types start their recovery screens. Null or any other type only reaches the
	 * closing log line.
	 */
	internal fun handleCalendarLoadingResult(result: Serializable?) {
		when (result) {
			is Boolean -> {
				if (result) {
					scheduleJobsSync()
				} else {
					Toast.makeText(this, R.string.calendar_could_not_be_created, Toast.LENGTH_LONG).show()
					val app = getApplication() as TrackerApp
					app.syncWithCalendarEnabled(false)
					val s = findViewById<Switch>(R.id.switchConnectToCalendar)
					s.isChecked = false
				}
			}
			is GooglePlayServicesAvailabilityIOException -> showGooglePlayServicesAvailabilityErrorDialog(result.connectionStatusCode)
			is UserRecoverableAuthIOException -> startActivityForResult(result.intent, REQUEST_AUTHORIZATION)
		}
		Log.d("TrackerWithGoogleCalendar: END", persist = true)
	}

	private fun scheduleJobsSync() {
		SyncJobsToCalendarWorker.enqueueCreate(this)
	}

	private fun showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode: Int) {
		val apiAvailability = GoogleApiAvailability.getInstance()
		// getErrorDialog can return null, hence the safe call.
		val dialog = apiAvailability.getErrorDialog(this, connectionStatusCode, REQUEST_GOOGLE_PLAY_SERVICES)
		dialog?.show()
	}

	/**
	 * Tries the market: URI first and falls back to the web store page when no activity can handle
	 * it.
	 */
	internal fun clickedRateApp() {
		val uri = Uri.parse("market://details?id=" + packageName)
		val playStoreIntent = Intent(Intent.ACTION_VIEW, uri)
		// NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
		playStoreIntent.addFlags(
				Intent.FLAG_ACTIVITY_NO_HISTORY or
						Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
		try {
			startActivity(playStoreIntent)
		} catch (anfe: ActivityNotFoundException) {
			startActivity(Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)))
		}
	}

	internal fun clickedCloseSession() {
		val app = getApplication() as TrackerApp
		// Wraps the dialog in an Anko alert and shows it at once.
		alert(CloseSessionDialog(this@SettingsActivity, app))
				.show()
	}

	/**
	 * The body is built inside a coroutine because emailBody suspends to read preferences.
	 */
	internal fun sendEmail(view: View?) {
		hideKeyboard(view)
		loadingScope.launch {
			val app = getApplication() as TrackerApp
			email(
					getString(R.string.feedback_email),
					getString(R.string.feedback_email_subject),
					emailBody(app)
			)
		}
	}

	/**
	 * When prefs is not passed, it is read through app.getPrefs() before the string is built. The
	 * body lists client and user ids, the unique id, the server, the app version, the OS release
	 * with its SDK level, and the device maker and model, followed by a separator and the comments
	 * heading.
	 */
	internal suspend fun emailBody(app: TrackerApp, prefs: Preferences = app.getPrefs()) = "${getString(R.string.feedback_from)}" +
			"Client: " + prefs.clientId + "\nUserID: " + prefs.userID + "\nUser: " + prefs.userName +
			"\nUniqueID: " + app.uniqueID + "\nServer: " + app.prettyReportingServer +
			"\nVersion: 5.18.10 - 5018010" +
			"\nOS Version: Android " + Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT +
			")\nManufacturer: " + Build.MANUFACTURER + "\nModel: " + Build.MODEL +
			"\n\n***********************\n\n" + getString(R.string.comments)

	/**
	 * The view must not be null, since its window token is read with !!.
	 */
	private fun hideKeyboard(view: View?) {
		val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
		imm.hideSoftInputFromWindow(view!!.windowToken, 0)
	}

	/**
	 * With mock locations enabled it shows a fixed yellow warning and never subscribes. Otherwise
	 * collect suspends for as long as the flow emits, so the calling coroutine stays busy updating
	 * the views on each status. Statuses outside the three handled groups leave the icon and title
	 * as they were.
	 */
	internal suspend fun bindReportingState() {
		val reportingStateLayout: RelativeLayout = findViewById(R.id.settings_reporting)
		val reportingStateIcon: ImageView = findViewById(R.id.settings_reporting_icon)
		val reportingStateText: TextView = findViewById(R.id.settings_reporting_text)
		val reportingExtendedStateText: TextView = findViewById(R.id.settings_reporting_full_text)

		val app = applicationContext as TrackerApp
		if (app.mockLocationsEnabled) {
			reportingStateIcon.setImageResource(R.drawable.ic_communication_trouble)
			reportingStateText.setText(R.string.mock_locations_warning_title)
			reportingStateText.setTextColor(ContextCompat.getColor(this, R.color.reporting_yellow))
			reportingExtendedStateText.setText(R.string.mock_locations_warning)
		} else {
			ReportingStatusRepository.reportingStatus.collect { reportingStatus ->
				Log.v("Received reporting status: $reportingStatus")
				when (reportingStatus) {
					ReportingStatus.Started, ReportingStatus.Successful -> {
						reportingStateLayout.visibility = View.VISIBLE
						reportingStateIcon.setImageResource(R.drawable.ic_communication_ok)
						reportingStateText.setText(R.string.reporting)
						reportingStateText.setTextColor(ContextCompat.getColor(this, R.color.reporting_green))
					}
					ReportingStatus.Failed -> {
						reportingStateLayout.visibility = View.VISIBLE
						reportingStateIcon.setImageResource(R.drawable.ic_communication_error)
						reportingStateText.setText(R.string.not_reporting)
						reportingStateText.setTextColor(ContextCompat.getColor(this, R.color.reporting_red))
					}
					ReportingStatus.NotConnected -> {
						reportingStateLayout.visibility = View.VISIBLE
						reportingStateIcon.setImageResource(R.drawable.ic_communication_trouble)
						reportingStateText.setText(R.string.not_connected)
						reportingStateText.setTextColor(ContextCompat.getColor(this, R.color.reporting_yellow))
					}
					else -> {
					}
				}

				// Both arrays are read by index 0 and 1, so each must hold at least two strings.
				// Any status other than Failed or NotConnected gets the ok wording.
				if (reportingStatus == ReportingStatus.Failed || reportingStatus == ReportingStatus.NotConnected) {
					val strings = resources.getStringArray(R.array.device_reporting_not_ok)
					val reportingFailedBoldString = SpannableTextUtils.color(ContextCompat.getColor(this, android.R.color.black), strings[0])
					val reportingFailedExtendedPart = SpannableTextUtils.color(ContextCompat.getColor(this, R.color.v3_darkgray), strings[1])
					// Cleared before appending so repeated emissions do not pile up text.
					reportingExtendedStateText.text = ""
					reportingExtendedStateText.append(reportingFailedBoldString)
					reportingExtendedStateText.append(reportingFailedExtendedPart)
				} else {
					// Padded with spaces so the name sits between the two array parts; "Android
					// Phone" is used when no device info exists.
					val name = " ${app.deviceInfo?.description
							?: "Android Phone"} "
					val strings = resources.getStringArray(R.array.device_reporting_ok)
					val reportingOkNormalText = SpannableTextUtils.color(ContextCompat.getColor(this, R.color.v3_darkgray), strings[0])
					val reportingOkDeviceName = SpannableTextUtils.color(ContextCompat.getColor(this, android.R.color.black), name)
					val reportingOkExtendedText = SpannableTextUtils.color(ContextCompat.getColor(this, R.color.v3_darkgray), strings[1])
					reportingExtendedStateText.text = ""
					reportingExtendedStateText.append(reportingOkNormalText)
					reportingExtendedStateText.append(reportingOkDeviceName)
					reportingExtendedStateText.append(reportingOkExtendedText)
				}
			}
		}
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				// The toolbar up arrow behaves like the back button.
				onBackPressed()
				return true
			}
		}
		return super.onOptionsItemSelected(item)
	}

	override fun onDestroy() {
		// Cancels pending calendar work before closing the dialog, so a late result cannot reach a
		// destroyed activity through this scope.
		calendarNamesTask.cancel()
		dismissProgress()
		super.onDestroy()
	}

	companion object {

		/**
		 * Request codes that tell onActivityResult which launched screen is returning.
		 */
		private const val REQUEST_ACCOUNT_PICKER = 1
		private const val REQUEST_GOOGLE_PLAY_SERVICES = 2
		private const val REQUEST_AUTHORIZATION = 3

		/** Asked for before the camera opens (NewEventActivity). */
		val cameraPermissions = arrayOf(android.Manifest.permission.CAMERA)
	}
}
