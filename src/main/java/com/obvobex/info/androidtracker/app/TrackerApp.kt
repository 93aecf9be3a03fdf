/*
 * Acts as the process-wide Android Application: it owns the SharedPreferences-backed state of the
 * tracker and serves repositories, HTTP client, session data, logger and map settings to the
 * library modules whose interfaces it implements. Most typed properties read a key on demand, and
 * some keep the decoded value in a backing field that their setter writes back. onCreate starts
 * crash reporting and the map factory, installs OneSignal handlers that turn push payloads into
 * job refreshes, schedule replacements, stored chat messages or route broadcasts, then loads
 * cached preferences and registers a signal-strength listener. The companion holds intent action
 * and extra names, preference keys, service-state checks and the GSM cell-info formatter.
 */
package com.obvobex.info.androidtracker.app

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.location.Location
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.telephony.gsm.GsmCellLocation

import androidx.collection.LongSparseArray
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.multidex.MultiDex

import com.google.android.gms.maps.GoogleMap
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.onesignal.OneSignal
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SplashActivity
import com.obvobex.info.androidtracker.toMapKitType
import com.obvobex.info.androidtracker.UserStatusRepository
import com.obvobex.info.androidtracker.api.StsaApi
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.DbFormsRepository
import com.obvobex.info.androidtracker.db.DbJobTypesRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.db.assertNotOnMainThread
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.db.chat.ChatDBHelper
import com.obvobex.info.androidtracker.jobs.AppJobsJsonSchemaRepository
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.toPoi
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.location.LocationRepo
import com.obvobex.info.androidtracker.models.ChatMessage
import com.obvobex.info.androidtracker.models.ChatUser
import com.obvobex.info.androidtracker.models.DeviceInfo
import com.obvobex.info.androidtracker.models.ReferencePoint
import com.obvobex.info.androidtracker.models.TrackingSchedule
import com.obvobex.info.androidtracker.models.VehicleRoute
import com.obvobex.info.androidtracker.new_event.toReferencePoint
import com.obvobex.info.androidtracker.services.JobFromNotificationWorker
import com.obvobex.info.androidtracker.tracking.ATLocation
import com.obvobex.info.androidtracker.tracking.AndroidPhoneStateListener
import com.obvobex.info.androidtracker.tracking.AutoTimeReceiver
import com.obvobex.info.androidtracker.tracking.LocationSender
import com.obvobex.info.androidtracker.tracking.RouteNotification
import com.obvobex.info.androidtracker.tracking.TrackingServiceDriver
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.androidtracker.utils.neighboringCellInfoGetCid
import com.obvobex.info.androidtracker.utils.neighboringCellInfoGetLac
import com.obvobex.info.androidtracker.utils.neighboringCellInfoGetRssi
import com.obvobex.info.androidtracker.utils.TokenUtils
import com.obvobex.info.repository.ServerContainer
import com.obvobex.info.repository.model.Preferences

import info.obvobex.formslib.repository.FormsModule
import info.obvobex.formslib.repository.FormsRepository
import info.obvobex.lib.auth.AuthApiClient
import info.obvobex.lib.auth.CredentialsSessionData
import info.obvobex.lib.auth.SessionData
import info.obvobex.lib.auth.StsaPrefs
import info.obvobex.lib.jobs.JobActivity
import info.obvobex.lib.jobs.repository.JobStatusesRepository
import info.obvobex.lib.jobs.repository.JobTypesRepository
import info.obvobex.lib.jobs.repository.JobsJsonSchemaRepository
import info.obvobex.lib.jobs.repository.JobsModule
import info.obvobex.lib.jobs.repository.UsersRepository
import info.obvobex.lib.log.LogModule
import info.obvobex.lib.log.Logger
import info.obvobex.lib.pois.PoiConfig
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.api.ApiPoiRepository
import info.obvobex.lib.pois.data.PoiRepository
import info.obvobex.lib.pois.data.PoisJsonSchemaRepository
import info.obvobex.locationrepository.LocationModule
import info.obvobex.locationrepository.LocationRepository
import info.obvobex.mapskit.MapsKitModule
import info.obvobex.mapskit.factory.MapFactory
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.utils.DistributeType

import io.branch.referral.Branch

import java.io.File
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onEach

import okhttp3.OkHttpClient

import org.jetbrains.anko.intentFor
import org.json.JSONException
import org.json.JSONObject

/**
 * Each module interface is satisfied by handing out repositories built from AppDB, the lazily
 * created StsaApi and this object's preferences. Most are cached in lazy fields, but several
 * getters build a new instance on every call.
 */
class TrackerApp : Application(), PoisModule, JobsModule, FormsModule, AuthApiClient, LogModule, LocationModule, MapsKitModule {

	/**
	 * A conflated channel keeps only the latest ReportingStatus, so a new subscriber sees Started
	 * until someone sends a different value.
	 */
	val reportingStatus = ConflatedBroadcastChannel(LocationSender.Companion.ReportingStatus.Started)

	private var mapType: Int = 0

	/**
	 * The setter copies each assignment to PREF_APP_JUST_INSTALLED, but this class never reads
	 * that key back, so the field starts as false in every process.
	 */
	var isFirstTimeServiceInitiated = false
		set(value) {
			field = value
			//save
			preferences.edit().putBoolean(PREF_APP_JUST_INSTALLED, value).apply()
		}

	/**
	 * Time at which the app was created. Used for logging the startup time.
	 */
	private val startTime = System.currentTimeMillis()
	/**
	 * Shared by the properties that store objects as JSON (route, device info, prefs);
	 * getStsaPrefs creates its own Gson instead.
	 */
	private val gson = Gson()

	/**
	 * Every typed property below goes through this getter, so each access runs
	 * assertNotOnMainThread(true) first and then opens the private preferences file named after
	 * the package.
	 */
	val preferences: SharedPreferences
		get() {
			assertNotOnMainThread(true)
			return getSharedPreferences(packageName, Context.MODE_PRIVATE)
		}

	/**
	 * Built on first use with whatever reportingServer holds at that moment; later server changes
	 * reach it through setServerForApi rather than by rebuilding it.
	 */
	val api: StsaApi by lazy {
		StsaApi(this, ServerContainer(reportingServer))
	}
	private val locationRepo: LocationRepo by lazy {
		LocationRepo(this)
	}

	/**
	 * Captures the reportingServer value current at first access; it is not rebuilt when the
	 * server setting changes.
	 */
	val userCredentialsRepository: UserCredentialsRepository by lazy {
		UserCredentialsRepository(preferences, reportingServer)
	}

	/**
	 * Resolved once per process: a stored device id wins, otherwise the stored or newly generated
	 * UUID is used. Later edits to either key are not seen until the next process start.
	 */
	val uniqueID: String by lazy {
		getExistingDeviceId() ?: getOrGenerateUuid()
	}

	val lastLocationRepository: LastLocationRepository by lazy {
		LastLocationRepository(preferences)
	}

	/**
	 * In-memory only, keyed by the user's long id; nothing here fills or persists it.
	 */
	val chatUsers = LongSparseArray<ChatUser>()

	private val dbJobTypesRepository: DbJobTypesRepository by lazy {
		DbJobTypesRepository(AppDB.getInstance(this).jobTypesDao())
	}

	private val appJobsJsonSchemaRepository: AppJobsJsonSchemaRepository by lazy {
		AppJobsJsonSchemaRepository(preferences, gson, api.httpClient)
	}
	/**
	 * Every DAO comes from AppDB.getInstance(this); the remote side is api.jobsRepository, so
	 * touching this also creates the API client.
	 */
	private val dbJobsRepository: JobsRepository by lazy {
		JobsRepository(
			AppDB.getInstance(this).jobsDao(),
			AppDB.getInstance(this).jobStatusesDao(),
			AppDB.getInstance(this).jobTypesDao(),
			this,
			api.jobsRepository,
			AppDB.getInstance(this).retryEntityDao(),
			DownloadPrefsRepository.fromContext(this),
			AppDB.getInstance(this).pendingFormDao()
		)
	}

	override fun getLocationRepository(): LocationRepository = locationRepo

	/**
	 * Cache for getPrefs; null means "not decoded yet" and is set back to null by both reset
	 * methods so the next getPrefs call reads storage again.
	 */
	private var prefs: Preferences? = null

	/**
	 * The getter decodes the stored ReferencePoint JSON only while the field is null; a
	 * JSONException is printed and the field stays null, so the next read tries to parse again.
	 * The setter writes or removes the key in step with the field.
	 */
	var currentPoiOfCheckIn: Poi? = null
		get() {
			if (field == null) {
				preferences.getString(PREF_CURRENT_POI_OF_CHECKIN, null)?.let { json ->
					try {
						val referencePoint = ReferencePoint.getReferencePoint(JSONObject(json))
						field = referencePoint.toPoi()
					} catch (e: JSONException) {
						e.printStackTrace()
					}
				}
			}
			return field
		}
		set(value) {
			field = value
			if (value != null) {
				preferences.edit().putString(PREF_CURRENT_POI_OF_CHECKIN, value.toReferencePoint().toPrefsJson()).apply()
			} else {
				preferences.edit().remove(PREF_CURRENT_POI_OF_CHECKIN)
					.apply()
			}
		}

	/**
	 * The stored JSON is read on every access even when the field is already filled; it is only
	 * decoded with Gson when the field is null and a value exists.
	 */
	var currentVehicleRoute: VehicleRoute? = null
		get() {
			val json = preferences.getString(PREF_ROUTE, null)

			if (field == null && json != null) {
				field = gson.fromJson(json, VehicleRoute::class.java)
			}

			return field
		}
		set(vehicleRoute) {
			// Setting null both clears the field and removes PREF_ROUTE, so the getter cannot
			// revive the old route from storage.
			field = vehicleRoute

			if (vehicleRoute == null) {
				preferences.edit().remove(PREF_ROUTE).apply()
			} else {
				preferences.edit().putString(PREF_ROUTE, gson.toJson(vehicleRoute)).apply()
			}
		}

	/**
	 * When the key is missing, Gson returns null for a null string, so the field stays null and
	 * storage is read again on the next access.
	 */
	var deviceInfo: DeviceInfo? = null
		get() {
			if (field == null) {
				val json = preferences.getString(PREF_DEVICE_INFO, null)
				field = gson.fromJson(json, DeviceInfo::class.java)
			}
			return field
		}
		set(value) {
			field = value
			if (value != null) {
				preferences.edit().putString(PREF_DEVICE_INFO, value.toJsonString()).apply()
			} else {
				preferences.edit().remove(PREF_DEVICE_INFO).apply()
			}
		}

	/**
	 * Flag that is set to true, if tracking force is enabled.
	 */
	var isTrackingForced: Boolean
		get() = preferences.getBoolean(PREF_CONTINUOUS_TRACKING_ENABLED, false)
		set(forceTracking) = preferences.edit().putBoolean(PREF_CONTINUOUS_TRACKING_ENABLED, forceTracking).apply()

	/**
	 * Used to detect auto date & time changes.
	 */
	private var autoDateTimeEnabled: Boolean? = null

	/**
	 * Used to detect auto date & time changes.
	 */
	private var autoTimezoneEnabled: Boolean? = null

	/**
	 * Only ever reset to zero in this class, through resetConsecutivePingSent.
	 */
	private var consecutivePingsSent = 0
	private var lastOldButAccurateLocation: ATLocation? = null

	/**
	 * Nullable so that the first getTimeChangedState call loads PREF_TIME_CHANGED; afterwards
	 * reads come from memory until setTimeChangedState replaces it.
	 */
	private var timeChangedState: Boolean? = null
	/**
	 * Same lazy-load pattern as timeChangedState, backed by PREF_NETWORK_CONNECTION.
	 */
	private var networkConnection: Boolean? = null

	/**
	 * Number of mock locations left to be detected before the feature is disabled.
	 */
	private var mockCount: Int = 0
		set(value) {
			// Every assignment is written through, including the reload in loadPreferences, so the
			// stored count always matches memory after a set.
			field = value
			//save
			preferences.edit().putInt(PREF_MOCK_COUNT, value).apply()
		}
	/**
	 * Written through like mockCount; loadPreferences restores it at startup and decreaseMockCount
	 * turns it off when the countdown ends.
	 */
	var mockLocationsEnabled: Boolean = false
		set(value) {
			field = value
			//save
			preferences.edit().putBoolean(PREF_MOCK_ENABLED, value).apply()
		}

	/**
	 * Both are created on demand by initPhoneNetworkInfo and then kept for the life of the
	 * process.
	 */
	private var telephonyManager: TelephonyManager? = null
	private var phoneStateListener: AndroidPhoneStateListener? = null

	/**
	 * Cache for getTrackingSchedule; only setTrackingSchedule or the first load replaces it.
	 */
	private var trackingSchedule: TrackingSchedule? = null

	/**
	 * Seeded once with the stored lastReportTime, which is -1 when nothing has been stored yet.
	 */
	val lastReportTimeChannel: ConflatedBroadcastChannel<Long> by lazy {
		ConflatedBroadcastChannel(lastReportTime)
	}

	/**
	 * Each collector opens its own subscription, and onEach writes every value it sees back to
	 * preferences, so new values are only persisted while something is collecting this flow.
	 */
	val lastReportTimeFlow: Flow<Long> by lazy {
		flow { emitAll(lastReportTimeChannel.openSubscription()) }.onEach { lastReportTime = it }
	}

	/**
	 * Startup order: crash reporting, map factory, the zoom-table cleanup, background logging and
	 * Branch setup, OneSignal, then preference loading and the network listener, with the elapsed
	 * time logged last.
	 */
	override fun onCreate() {
		super.onCreate()
		CrashReporting.init(this)
		initMapSettings()

		applyGoogleMapsFix()
		enableStrictMode()

		// ATLog and Branch are started on a GlobalScope coroutine, so onCreate continues without
		// waiting for them and the job is not tied to any lifecycle.
		GlobalScope.launch {
			ATLog.init(this@TrackerApp)

			Branch.getAutoInstance(this@TrackerApp).disableTracking(true)
			Log.v("BRANCH getAutoInstance run")
		}

		//OneSignal

		OneSignal.initWithContext(this)
		OneSignal.setAppId(ONESIGNAL_APP_ID)

		// Checks run in a fixed order: a non-zero jobId wins over a schedule, which wins over
		// message_id; a payload with none of them, or no additional data at all, is treated as a
		// possible route change.
		OneSignal.setNotificationWillShowInForegroundHandler { notificationReceivedEvent ->
			// case 1) payload json contains "jobId"
			// case 2) payload json contains "schedule"
			// case 3) payload json contains "message_id"
			// otherwise (also without additional data) the route may have changed
			var dataInJson = false

			val data = notificationReceivedEvent.notification.additionalData
			if (data != null) {
				dataInJson = true
				// optInt falls back to -1 and optLong to 0, so -1 and 0 are the "field absent"
				// markers tested below.
				val message_id = data.optInt("message_id", -1)
				val injectedJobId = data.optLong("jobId")

				if (injectedJobId != 0L) {
					// The job is refreshed or removed locally first, then screens are told through
					// a broadcast carrying the same id.
					JobFromNotificationWorker.updateOrDeleteJob(this, injectedJobId)

					// Send broadcast
					val intent = Intent("job_from_notification_action")
					intent.putExtra("job_from_notification_id_extra", injectedJobId)
					sendBroadcast(intent)
				} else if (!data.isNull("schedule")) {
					val notification = notificationReceivedEvent.notification

					// The shown notification is removed for schedule pushes; the schedule is then
					// replaced in place and only saved and re-applied to the tracking service when
					// replaceWithResponseFromServer reports a change.
					OneSignal.removeNotification(notification.androidNotificationId)
					val app = applicationContext as TrackerApp
					val schedule = getTrackingSchedule()
					if (TrackingSchedule.replaceWithResponseFromServer(schedule, data.toString())) {
						setTrackingSchedule(schedule)
						TrackingServiceDriver.startForcedOrScheduleService(app, app.isTrackingForced)
					}

				} else if (message_id != -1) {
					//message
					val message = ChatMessage.fromJson(data, true)
					val chatDBHelper = ChatDBHelper.getInstance(applicationContext)
					// Uses the prefs field directly rather than getPrefs(); onCreate fills it
					// through getPrefs, but after a reset method sets it to null every incoming
					// message is stored as another user's chat until getPrefs runs again.
					if (prefs != null) {
						if (message.userID == prefs!!.userID) {
							chatDBHelper.addSelfChat(message)
						} else {
							chatDBHelper.addOtherChat(message)
						}
					} else {
						chatDBHelper.addOtherChat(message)
					}

					// The action name and the extra key are both CHAT_MESSAGE, so receivers filter
					// on the same string they read the message from.
					val intent = Intent(CHAT_MESSAGE)
					intent.putExtra(CHAT_MESSAGE, message)
					sendBroadcast(intent)
				} else {
					// Data without a recognised key only broadcasts ROUTE_NOTIFICATION_ACTION; the
					// local route notification below is posted only when there is no data at all.
					Log.d("OneSignal: Else")
					var intent = Intent(ROUTE_NOTIFICATION_ACTION)
					sendBroadcast(intent)
				}
			}

			if (!dataInJson) {
				Log.d("OneSignal: No data")
				var intent = Intent(ROUTE_NOTIFICATION_ACTION)
				sendBroadcast(intent)
				RouteNotification.sendRouteMayHaveChangedNotification(this)
			}
		}

		// Opening a notification with a non-zero jobId goes straight to JobActivity; everything
		// else restarts from SplashActivity. NEW_TASK is set in each branch because the activity
		// is started from the application context.
		OneSignal.setNotificationOpenedHandler { result ->
			val data = result.notification.additionalData
			if (data != null) {
				// The message is parsed before the jobId test, so job notifications are also run
				// through ChatMessage.fromJson even though only the else branch uses the result.
				val message = ChatMessage.fromJson(data, true)
				val injectedJobId = data.optLong("jobId")

				if (injectedJobId != 0L) {
					// Open job activity
					val intent = intentFor<JobActivity>("extra_job_server_id" to injectedJobId)
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					applicationContext.startActivity(intent)
				} else {
					Log.d("Notification opened: app not in focus")
					Log.d("Notification opened: message: $message")

					val intent = Intent(applicationContext, SplashActivity::class.java)
					// Chat extras are attached only when the parsed message has a non-zero
					// serverId, so a notification without a real message opens the splash screen
					// plainly.
					if (message.serverId != 0L) {
						intent.putExtra(FROM_NOTIFICATION, true)
						intent.putExtra(CHAT_MESSAGE, message)
					}
					intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
					applicationContext.startActivity(intent)
				}
			} else {
				Log.d("Notification opened: app not in focus")
				val intent = Intent(applicationContext, SplashActivity::class.java)
				intent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_NEW_TASK
				applicationContext.startActivity(intent)
			}
		}

		// getPrefs here loads and caches the stored Preferences, which the foreground handler
		// later relies on through the prefs field.
		loadPreferences()
		linkUserToCrashReporting(getPrefs())
		// Track network changes
		initPhoneNetworkInfo()
		reportStartupTime(startTime)
	}

	private fun initMapSettings() {
		// The resource value selects the services backend: "g" and any unknown value use Google
		// services, "h" uses Huawei services.
		val distributeType = when (getString(R.string.mobileServicesPreference)) {
			"g" -> DistributeType.GOOGLE_SERVICES
			"h" -> DistributeType.HUAWEI_SERVICES
			else -> DistributeType.GOOGLE_SERVICES
		}
		MapFactory.init(this, getString(R.string.apiKey), distributeType)
	}

	/**
	 * A separate preferences file is used only as a marker: once "fixed" exists, ZoomTables.data
	 * in filesDir is never deleted again. The marker is written even when the file was already
	 * absent, and any exception is logged instead of stopping startup.
	 */
	private fun applyGoogleMapsFix() {
		// Deletes the cached Google Maps zoom tables once
		try {
			val preferences = getSharedPreferences("google_bug_154855417", Context.MODE_PRIVATE)
			if (!preferences.contains("fixed")) {
				val file = File(filesDir, "ZoomTables.data")
				file.delete()
				preferences.edit().putBoolean("fixed", true).apply()
			}
		} catch (e: Exception) {
			Log.wtf(e.message.toString(), e)
		}
	}


	/**
	 * startTime is taken when the object is constructed, so the span covers construction through
	 * the end of onCreate; for example 1200 ms is logged as an error, 850 ms as verbose.
	 */
	private fun reportStartupTime(startTime: Long) {
		val endTime = System.currentTimeMillis()
		val diff = endTime - startTime
		if (diff < 1000) {
			Log.v("Startup time: $diff ms")
		} else {
			Log.e("Startup time took too long: $diff ms")
		}
	}

	/**
	 * Accepts null prefs: user id and client id are then null and the two names become empty
	 * strings; reading uniqueID here forces the device id to be resolved.
	 */
	fun linkUserToCrashReporting(prefs: Preferences?) {
		val userId = prefs?.userID
		val clientId = prefs?.clientId

		val username = prefs?.userName ?: ""
		val client = prefs?.userFullName ?: ""

		CrashReporting.setUserId(prettyReportingServer, clientId?.toString(), username, client, userId, uniqueID)
	}

	/**
	 * Read and write of the calendar-sync flag share a name and differ only by the Boolean
	 * parameter.
	 */
	fun syncWithCalendarEnabled(): Boolean {
		return preferences.getBoolean(PREF_SYNC_WITH_CALENDAR_ENABLED, false)
	}

	fun syncWithCalendarEnabled(enabled: Boolean) {
		preferences.edit().putBoolean(PREF_SYNC_WITH_CALENDAR_ENABLED, enabled).apply()
	}

	var calendarAccountName: String?
		get() {
			return preferences.getString(PREF_CALENDAR_ACCOUNT_NAME, null)
		}
		set(name) {
			preferences.edit().putString(PREF_CALENDAR_ACCOUNT_NAME, name).apply()
		}

	var calendarId: String?
		get() {
			return preferences.getString(PREF_CALENDAR_ID, null)
		}
		set(name) {
			preferences.edit().putString(PREF_CALENDAR_ID, name).apply()
		}

	/**
	 * Only reads PREF_DEVICE_ID and never creates one; the uniqueID and reset code depend on that.
	 */
	private fun getExistingDeviceId(): String? {
		val deviceId = preferences.getString(PREF_DEVICE_ID, null)
		if (deviceId != null) {
			Log.d("Existing deviceId: $deviceId")
		}
		return deviceId
	}

	val isNetworkConnected: Boolean
		get() {
			// False when the connectivity service is unavailable or there is no active network.
			val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
			val activeNetworkInfo: NetworkInfo? = connectivityManager?.activeNetworkInfo
			return activeNetworkInfo != null && activeNetworkInfo.isConnected
		}

	var isRegistered: Boolean
		get() = preferences.getBoolean(PREF_IS_REGISTERED, false)
		set(registered) = preferences.edit().putBoolean(PREF_IS_REGISTERED, registered).apply()

	val prettyReportingServer: String
		get() {
			val matcher = Pattern.compile("https?://([a-zA-Z0-9._\\-]+)/?").matcher(reportingServer)
			return if (matcher.matches()) matcher.group(1) else reportingServer
		}

	var shouldShowPrivacyNotice: Boolean
		get() = preferences.getBoolean(PREF_SHOW_PRIVACY_NOTICE, true)
		set(show) = preferences.edit().putBoolean(PREF_SHOW_PRIVACY_NOTICE, show).apply()

	/**
	 * The three form flags default to true, so a fresh install reports pending work until a caller
	 * sets them to false.
	 */
	var needsToSendOrphanPendingForms: Boolean
		get() = preferences.getBoolean(PREF_NEEDS_TO_SEND_ORPHAN_FORMS, true)
		set(shouldSend) = preferences.edit().putBoolean(PREF_NEEDS_TO_SEND_ORPHAN_FORMS, shouldSend).apply()

	var needsToSendOrphanPendingFormsPhotos: Boolean
		get() = preferences.getBoolean(PREF_NEEDS_TO_SEND_ORPHAN_FORMS_PHOTOS, true)
		set(shouldSend) = preferences.edit().putBoolean(PREF_NEEDS_TO_SEND_ORPHAN_FORMS_PHOTOS, shouldSend).apply()

	var needsToSendCompletedFormsFromCompletedJobs: Boolean
		get() = preferences.getBoolean(PREF_NEEDS_TO_SEND_COMPLETED_FORMS_FROM_COMPLETED_JOBS, true)
		set(shouldSend) = preferences.edit().putBoolean(PREF_NEEDS_TO_SEND_COMPLETED_FORMS_FROM_COMPLETED_JOBS, shouldSend)
			.apply()

	var reportingServerName: String
		get() {
			val defaultName = getString(R.string.default_server_name)
			// The non-null assertion relies on the resource default passed to getString.
			return preferences.getString(PREF_REPORTING_SERVER_NAME, defaultName)!!
		}
		set(reportingServerName) {
			preferences.edit().putString(PREF_REPORTING_SERVER_NAME, reportingServerName).apply()
		}

	/**
	 * Loads the stored flag only if initTime has not already filled the cache; a missing key reads
	 * as false.
	 */
	private val autoTimezone: Boolean
		get() {
			if (autoTimezoneEnabled == null) {
				autoTimezoneEnabled = preferences.getBoolean(PREF_AUTO_TIMEZONE, false)
			}
			return autoTimezoneEnabled!!
		}

	private val autoDateTime: Boolean
		get() {
			if (autoDateTimeEnabled == null) {
				autoDateTimeEnabled = preferences.getBoolean(PREF_AUTO_TIME, false)
			}
			return autoDateTimeEnabled!!
		}

	/**
	 * Makes sure the telephony manager and listener exist before formatting; any exception thrown
	 * while formatting results in an empty string.
	 */
	fun getNetworkInformation(): String {
		return try {
			initPhoneNetworkInfo()
			Companion.getNetworkInformation(this, telephonyManager, phoneStateListener)
		} catch (e: Exception) {
			e.printStackTrace()
			""
		}
	}

	/**
	 * The listener is registered only when the manager or the listener was just created, so
	 * repeated calls do not register it again.
	 */
	private fun initPhoneNetworkInfo() {
		var newListener = false
		if (this.telephonyManager == null) {
			this.telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
			newListener = true
		}
		if (this.phoneStateListener == null) {
			this.phoneStateListener = AndroidPhoneStateListener()
			newListener = true
		}

		// Register the listener to listen for changes
		if (newListener) {
			if (telephonyManager != null) {
				telephonyManager!!.listen(this.phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS)
			}
		}
	}

	/**
	 * MultiDex.install runs here because secondary dex files must be loaded before onCreate and
	 * the rest of startup touch their classes.
	 */
	override fun attachBaseContext(base: Context) {
		super.attachBaseContext(base)
		MultiDex.install(this)
	}

	override fun resetJobsOrder() {
		preferences.edit().remove("JOBS_ORDER").apply()
	}

	/**
	 * The default server comes from a resource, and the non-null assertion relies on that default.
	 */
	var reportingServer: String
		get() {
			val defaultServer = getString(R.string.default_server)
			return preferences.getString(PREF_REPORTING_SERVER, defaultServer)!!
		}
		set(reportingServer) {
			// The API client is pointed at the new server before the value is stored; touching api
			// here creates it first if it did not exist yet.
			setServerForApi(reportingServer)
			preferences.edit().putString(PREF_REPORTING_SERVER, reportingServer).apply()
		}

	private fun setServerForApi(reportingServer: String) {
		api.setServer(reportingServer)
	}

	override fun onTerminate() {
		super.onTerminate()
		ATLog.close()
	}

	/**
	 * Re-assigning mockCount and mockLocationsEnabled goes through their setters, which write the
	 * same values straight back; the two legacy keys are then dropped.
	 */
	private fun loadPreferences() {
		initMapType(preferences)
		initTime(preferences)
		mockCount = preferences.getInt(PREF_MOCK_COUNT, 0)
		mockLocationsEnabled = preferences.getBoolean(PREF_MOCK_ENABLED, false)

		preferences.edit()
			.remove(PREF_TRACKING_SCHEDULE_OLD)
			.remove(PREF_REPORTING_INTERVAL)
			.apply()
	}

	private fun initMapType(sharedPreferences: SharedPreferences) {
		// Kept in memory so getMapType and getMapKitType need no preferences access; it defaults
		// to GoogleMap.MAP_TYPE_NORMAL.
		mapType = sharedPreferences.getInt(PREF_MAP_TYPE, GoogleMap.MAP_TYPE_NORMAL)
	}

	private fun initTime(sharedPreferences: SharedPreferences) {
		// With no stored value the defaults are the current system settings, so on first run
		// autoDateTimeSettingsChanged finds no difference and nothing is stored.
		autoDateTimeEnabled = sharedPreferences.getBoolean(PREF_AUTO_TIME, AutoTimeReceiver.isAutoDateTimeEnabled(this))
		autoTimezoneEnabled = sharedPreferences.getBoolean(PREF_AUTO_TIMEZONE, AutoTimeReceiver.isAutoTimezoneEnabled(this))

		if (autoDateTimeSettingsChanged()) {
			Log.d("Auto time: settings changed on app init")
		}
	}

	/**
	 * Decoded once and cached; a parse failure returns a fresh Preferences that is not written
	 * back, so the unreadable JSON stays in storage until setPrefs or a reset replaces it.
	 */
	fun getPrefs(): Preferences {
		if (prefs == null) {
			val stsaPrefsString = preferences.getString(PREF_STSA_PREFS, null)
			prefs = if (stsaPrefsString != null) {
				try {
					gson.fromJson(stsaPrefsString, Preferences::class.java)

				} catch (e: JsonSyntaxException) {
					Log.w("Failed to parse prefs")
					Preferences()
				}

			} else {
				Preferences()
			}
		}
		return prefs!!
	}

	/**
	 * Moves the preferences read to the IO dispatcher for callers that cannot pass the main-thread
	 * assertion in the preferences getter.
	 */
	suspend fun getPrefsAsync(): Preferences = withContext(Dispatchers.IO) {
		getPrefs()
	}

	/**
	 * Null is ignored, leaving both cache and storage unchanged.
	 */
	fun setPrefs(stsaPrefs: Preferences?) {
		if (stsaPrefs != null) {
			prefs = stsaPrefs
			preferences.edit().putString(PREF_STSA_PREFS, gson.toJson(stsaPrefs)).apply()
		}
	}

	override fun getMapType(): Int {
		return mapType
	}

	fun setMapType(mapType: Int) {
		this.mapType = mapType
		preferences.edit().putInt(PREF_MAP_TYPE, mapType).apply()
	}

	override fun getLastLocation(): Location? {
		return lastLocationRepository.getLastLocation()?.location
	}

	override fun getMapKitType(): Maps.Type {
		return mapType.toMapKitType()
	}

	/**
	 * Always returns 0, the value just assigned.
	 */
	fun resetConsecutivePingSent(): Int {
		consecutivePingsSent = 0
		return consecutivePingsSent
	}

	/**
	 * -1 means no alarm time has been stored.
	 */
	var nextAlarmTime: Long
		get() = preferences.getLong(PREF_NEXT_ALARM, -1L)
		set(nextAlarm) {
			preferences.edit().putLong(PREF_NEXT_ALARM, nextAlarm).apply()
		}

	/**
	 * Defaults to true, so a device with no stored value is treated as moving.
	 */
	var isMoving: Boolean
		get() = preferences.getBoolean(PREF_MOVING, true)
		set(moving) {
			preferences.edit().putBoolean(PREF_MOVING, moving).apply()
		}

	var movedSince: Boolean
		get() = preferences.getBoolean(PREF_MOVED_SINCE, false)
		set(moved) {
			preferences.edit().putBoolean(PREF_MOVED_SINCE, moved).apply()
		}

	/**
	 * Stored under LOGGED_IN_EXTRA; -1 means no report time has been recorded.
	 */
	private var lastReportTime: Long
		get() = preferences.getLong(LOGGED_IN_EXTRA, -1)
		set(value) = preferences.edit().putLong(LOGGED_IN_EXTRA, value).apply()

	val nextEventPhotoId: Long
		get() {
			// Each read increments and stores the id, so reading the property is not side-effect
			// free: with 41 stored it returns and stores 42, the first read ever returns 1, and
			// Long.MAX_VALUE wraps to 0.
			var id = preferences.getLong(PREF_CURRENT_PHOTO_ID, 0)
			if (id != java.lang.Long.MAX_VALUE) {
				id++
			} else {
				id = 0
			}
			preferences.edit().putLong(PREF_CURRENT_PHOTO_ID, id).apply()
			return id
		}

	/**
	 * The UUID is generated at most once per stored preferences; later calls return the stored
	 * value.
	 */
	private fun getOrGenerateUuid(): String {
		var uuid = preferences.getString(PREF_UUID, null)
		if (uuid == null) {
			uuid = UUID.randomUUID().toString()
			Log.d("Generating new UUID and storing: $uuid")
			preferences.edit().putString(PREF_UUID, uuid).apply()
		} else {
			Log.d("UUID exists: $uuid")
		}
		return uuid
	}

	/**
	 * Running byte total built by addDownloadedData and cleared by deleteDownloadedDataCount.
	 */
	val dataConsumption: Long
		get() = preferences.getLong(PREF_DOWNLOADED_DATA, 0)

	private val isDoneWithCheckinsMigration: Boolean
		get() = preferences.getBoolean(PREF_DONE_CHECKINS_MIGRATION, false)

	/**
	 * The setter logs each player id it stores.
	 */
	var oneSignalPlayerId: String?
		get() = preferences.getString(PREF_PLAYER_ID, null)
		set(playerId) {
			Log.v("Storing OneSignal playerId: $playerId")
			preferences.edit().putString(PREF_PLAYER_ID, playerId).apply()
		}

	/**
	 * Both settings are always checked, so a change in either one updates its cache and stored
	 * value and makes the result true. Example: stored auto time true, system now false, timezone
	 * unchanged gives true and stores false.
	 */
	fun autoDateTimeSettingsChanged(): Boolean {
		val currentAutoTime = AutoTimeReceiver.isAutoDateTimeEnabled(this)
		val currentAutoTimezone = AutoTimeReceiver.isAutoTimezoneEnabled(this)

		var changed = false
		if (autoDateTime != currentAutoTime) {
			autoDateTimeEnabled = currentAutoTime
			preferences.edit().putBoolean(PREF_AUTO_TIME, currentAutoTime).apply()
			changed = true
		}

		if (autoTimezone != currentAutoTimezone) {
			autoTimezoneEnabled = currentAutoTimezone
			preferences.edit().putBoolean(PREF_AUTO_TIMEZONE, currentAutoTimezone).apply()
			changed = true
		}
		return changed
	}

	/**
	 * Missing or unreadable JSON falls back to TrackingSchedule.defaultInstance(), which is cached
	 * but not stored, so the stored value stays as it was.
	 */
	fun getTrackingSchedule(): TrackingSchedule {
		if (trackingSchedule == null) {
			val savedJson = preferences.getString(PREF_TRACKING_SCHEDULE, null)
			trackingSchedule = if (savedJson != null) {
				try {
					TrackingSchedule.fromPrefsJson(savedJson)
				} catch (e: TrackingSchedule.NoScheduleException) {
					e.printStackTrace()
					TrackingSchedule.defaultInstance()
				} catch (e: JSONException) {
					e.printStackTrace()
					TrackingSchedule.defaultInstance()
				}

			} else {
				TrackingSchedule.defaultInstance()
			}
		}
		return trackingSchedule!!
	}

	/**
	 * Null is ignored; otherwise the cache is replaced and the schedule is written in its prefs
	 * JSON form.
	 */
	fun setTrackingSchedule(trackingSchedule: TrackingSchedule?) {
		if (trackingSchedule != null) {
			this.trackingSchedule = trackingSchedule
			preferences.edit().putString(PREF_TRACKING_SCHEDULE, trackingSchedule.toPrefsJson()).apply()
		}
	}

	private fun setLastMockWarningTime(lastWarningTime: Long) {
		preferences.edit().putLong(PREF_MOCK_WARNING_TIME, lastWarningTime).apply()
	}

	/**
	 * THREE_HOURS is 10,800,000 ms; a stored time of 0, written when the countdown ends, makes the
	 * next warning due at once.
	 */
	private val isOkToSendMockWarning: Boolean
		get() {
			val lastWarningTime = preferences.getLong(PREF_MOCK_WARNING_TIME, 0)
			return System.currentTimeMillis() - lastWarningTime > THREE_HOURS
		}

	/**
	 * Restarts the countdown at 5 detections and turns the mock flag on if it was off.
	 */
	fun setMockCount() {
		mockCount = 5

		if (!mockLocationsEnabled) {
			mockLocationsEnabled = true
		}
	}

	/**
	 * Example: after setMockCount the fifth call finds the count at 1, turns the flag off, clears
	 * the warning time, cancels the notification and leaves the count at 0; further calls do
	 * nothing.
	 */
	fun decreaseMockCount() {
		if (mockCount > 0) {
			if (mockCount == 1 && mockLocationsEnabled) {
				mockLocationsEnabled = false
				setLastMockWarningTime(0)
				cancelMockNotification()
			}

			mockCount--
		}
	}

	/**
	 * Throttled by isOkToSendMockWarning; the send time is recorded only after the notification
	 * has been posted.
	 */
	fun sendMockLocationWarning() {
		if (isOkToSendMockWarning) {
			val intent = Intent("android.settings.APPLICATION_DEVELOPMENT_SETTINGS")

			// FLAG_IMMUTABLE is added only on API 23 and later, where the flag exists.
			val flagImmutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

			val devSettingsPendingIntent = PendingIntent.getActivity(this, 0, intent, flagImmutable)

			// Channels exist only on API 26 and later, and the builder uses the channel id on
			// every version.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				createMockLocationsNotificationChannel()
			}

			val notificationBuilder = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_MOCK_LOCATION)
				.setSmallIcon(R.drawable.ic_stat_onesignal_default)
				.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_onesignal_large_icon_default))
				.setContentTitle(getString(R.string.mock_locations_warning_title))
				.setContentText(getString(R.string.mock_locations_content_text))
				.setGroup(NOTIFICATIONS_GROUP_MOCK_WARNING)
				.addAction(R.drawable.ic_settings_white_24px, getString(R.string.modify_settings), devSettingsPendingIntent)
				.setFullScreenIntent(devSettingsPendingIntent, true)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setVisibility(NotificationCompat.VISIBILITY_PUBLIC)

			val notification = notificationBuilder.build()
			val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
			notificationManager?.notify(MOCK_NOTIFICATION_ID, notification)

			setLastMockWarningTime(System.currentTimeMillis())
		}
	}

	/**
	 * Lint is suppressed because the single caller already checks for API 26 before calling.
	 */
	@SuppressLint("NewApi")
	private fun createMockLocationsNotificationChannel() {
		val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
		val channelName = getString(R.string.mock_locations_notification_channel_name)

		val channel = NotificationChannel(
			NOTIFICATION_CHANNEL_MOCK_LOCATION,
			channelName,
			NotificationManager.IMPORTANCE_LOW
		)
		channel.lightColor = ContextCompat.getColor(this, R.color.theme_blue_light)

		notificationManager?.createNotificationChannel(channel)
	}

	/**
	 * Uses the same id as sendMockLocationWarning, so it removes exactly that notification.
	 */
	private fun cancelMockNotification() {
		val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
		notificationManager?.cancel(MOCK_NOTIFICATION_ID)
	}

	/**
	 * The first call loads the stored flag (false when missing); later calls use the cached value.
	 */
	fun getTimeChangedState(): Boolean {
		if (timeChangedState == null) {
			timeChangedState = preferences.getBoolean(PREF_TIME_CHANGED, false)
		}
		return timeChangedState!!
	}

	fun setTimeChangedState(value: Boolean) {
		timeChangedState = value
		preferences.edit().putBoolean(PREF_TIME_CHANGED, timeChangedState!!).apply()
	}

	fun setNetworkConnection(networkConnection: Boolean) {
		this.networkConnection = networkConnection
		preferences.edit().putBoolean(PREF_NETWORK_CONNECTION, networkConnection).apply()
	}

	/**
	 * Loads the stored flag on first use, false when missing.
	 */
	fun getNetworkConnection(): Boolean {
		if (networkConnection == null) {
			networkConnection = preferences.getBoolean(PREF_NETWORK_CONNECTION, false)
		}
		return networkConnection!!
	}

	/**
	 * Builds a fresh DownloadPrefsRepository over the same preferences file on each call.
	 */
	fun requiresFullDownload(): Boolean {
		return DownloadPrefsRepository(preferences).requiresFullDownload()
	}

	/**
	 * Clears the cached prefs and route, resets download prefs and removes credentials and session
	 * keys; uniqueID, the cached tracking schedule and the check-in POI are left as they are.
	 */
	fun resetSessionSharedPrefs() {
		prefs = null
		currentVehicleRoute = null

		DownloadPrefsRepository(preferences).resetPrefs()
		preferences.edit()
			.remove(PREF_CLIENT)
			.remove(PREF_USER)
			.remove(PREF_PASSWORD)
			.remove(PREF_TOKEN)
			.remove(PREF_REFRESH_TOKEN)
			.remove(PREF_STSA_PREFS)
			.remove(PREF_ROUTE)
			.remove(PREF_SYNC_WITH_CALENDAR_ENABLED)
			.apply()
	}

	/**
	 * Both ids are read before clear() because clear removes them; in one Editor commit clear runs
	 * before the puts regardless of call order, and a null deviceId passed to putString leaves the
	 * key absent. Other in-memory caches such as the tracking schedule are not reset here.
	 */
	fun resetPrefsAndConserveUniqueId() {
		val deviceId = getExistingDeviceId()
		val uuid = uniqueID

		prefs = null
		Log.v("Persisting uuid=$uuid and deviceId=$deviceId")
		DownloadPrefsRepository(preferences).resetPrefs()
		preferences.edit()
			.clear()
			.putString(PREF_DEVICE_ID, deviceId)
			.putString(PREF_UUID, uuid)
			.apply()
	}


	var lastBatteryCheck: Long
		get() = preferences.getLong(PREF_BATTERY_OPTIMIZATIONS_CHECK_TIMESTAMP, 0)
		set(currentTime) {
			preferences.edit().putLong(PREF_BATTERY_OPTIMIZATIONS_CHECK_TIMESTAMP, currentTime).apply()
		}

	/**
	 * Posts a notification that opens SplashActivity and names the current server, then stops the
	 * tracking service.
	 */
	fun unregisterDevice() {
		val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?

		val intent = Intent(this, SplashActivity::class.java)

		val flagImmutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE else PendingIntent.FLAG_UPDATE_CURRENT

		val contentIntent = PendingIntent.getActivity(this, 0, intent, flagImmutable)

		createUnregisteredNotificationChannel()

		val reportingServer = reportingServer
		val deviceUnregisteredEx = getString(R.string.device_unregistered) + " " + reportingServer

		val notificationBuilder = NotificationCompat.Builder(this, UNREGISTERED_DEVICE_NOTIFICATION_CHANNEL_ID)
			.setSmallIcon(R.drawable.ic_stat_onesignal_default)
			.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_onesignal_large_icon_default))
			.setContentTitle(getString(R.string.device_unregistered_title))
			.setContentText(deviceUnregisteredEx)
			.setContentIntent(contentIntent)

		notificationManager?.notify(UNREGISTERED_DEVICE_NOTIFICATION_ID, notificationBuilder.build())
		TrackingServiceDriver.stop(this)
	}

	/**
	 * Only builds the channel on API 26 and later; on older versions the notification is posted
	 * without one.
	 */
	@SuppressLint("NewApi")
	private fun createUnregisteredNotificationChannel() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
			val channelName = getString(R.string.unregistered_device_notification_channel_name)
			val channelDescription = getString(R.string.unregistered_device_channel_description)
			val importance = NotificationManager.IMPORTANCE_HIGH

			val channel = NotificationChannel(UNREGISTERED_DEVICE_NOTIFICATION_CHANNEL_ID, channelName, importance)
			channel.description = channelDescription
			channel.enableLights(true)
			channel.lightColor = Color.RED
			channel.enableVibration(true)
			// The pattern alternates wait and vibrate durations in milliseconds, starting with a
			// 100 ms wait.
			channel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
			notificationManager?.createNotificationChannel(channel)
		}
	}

	/**
	 * The same token is stored and returned, so the caller sends exactly the value kept locally.
	 */
	fun generateNewRefreshToken(): String {
		val token = TokenUtils.generateToken(6)
		preferences.edit().putString(PREF_REFRESH_TOKEN, token).apply()
		return token
	}

	fun setDoneWithCheckinMigration(done: Boolean) {
		preferences.edit().putBoolean(PREF_DONE_CHECKINS_MIGRATION, done).apply()
	}

	var lastCrashTimestamp: Long
		get() = preferences.getLong(PREF_LAST_CRASH_TIMESTAMP, 0)
		set(value) = preferences.edit().putLong(PREF_LAST_CRASH_TIMESTAMP, value).apply()

	fun deleteDownloadedDataCount() {
		preferences.edit().remove(PREF_DOWNLOADED_DATA).apply()
	}

	/**
	 * Adds the Int to the stored Long total; for example 1000 stored plus 500 stores 1500.
	 */
	fun addDownloadedData(downloadedData: Int) {
		val oldData = preferences.getLong(PREF_DOWNLOADED_DATA, 0L)
		preferences.edit().putLong(PREF_DOWNLOADED_DATA, oldData + downloadedData).apply()
		Log.d("Current data usage BYTES: $downloadedData")
		Log.d("Current data usage TOTAL: ${oldData + downloadedData}")
	}

	/**
	 * Builds a new repository on each call, backed by the shared database and preferences.
	 */
	fun getUserStatusRepositoryInstance(): UserStatusRepository {
		val db = AppDB.getInstance(this)
		return UserStatusRepository(
			api.userStatusApiRepository,
			db.userStatusDao(),
			db.userStatusRecordDao(),
			preferences
		)
	}

	/**
	 * A new PoiModule is created on each call.
	 */
	override fun getPoiGroupRepository(): LibraryPoiGroupRepository = PoiModule(this).poiGroupRepository

	override fun getPoiRepository(): PoiRepository = libraryPoiRepository

	override fun getPoisJsonSchemaRepository(): PoisJsonSchemaRepository = api.poisJsonSchemaRepository

	/**
	 * Also builds a new PoiModule on every access, so two reads return separate repository
	 * objects.
	 */
	val libraryPoiRepository: LibraryPoiRepository get() = PoiModule(this).poiRepository

	override fun getApiPoiRepository(): ApiPoiRepository = api

	override fun getApiJobsRepository(): info.obvobex.apirepository.ApiJobsRepository = api.jobsRepository

	override fun getPoiConfig() = PoiConfig(asAddress = resources.getBoolean(R.bool.poi_use_as_address))
	/**
	 * Returns the app's database-backed implementation of the library interface, freshly built on
	 * each call.
	 */
	override fun getJobStatusesRepository(): JobStatusesRepository {
		return com.obvobex.info.androidtracker.db.JobStatusesRepository(
			AppDB.getInstance(this).jobStatusesDao(),
			api.jobStatusesRepository,
			preferences)
	}

	/**
	 * Both job type and schema repositories come from lazy fields, so every caller shares one
	 * instance.
	 */
	override fun getJobTypesRepository(): JobTypesRepository = dbJobTypesRepository

	override fun getJobsJsonSchemaRepository(): JobsJsonSchemaRepository = appJobsJsonSchemaRepository

	val appJobsRepository: JobsRepository get() = dbJobsRepository

	override fun getJobsRepository(): info.obvobex.lib.jobs.repository.JobsRepository = appJobsRepository

	/**
	 * Built anew on every access.
	 */
	val appUsersRepository: com.obvobex.info.androidtracker.db.UsersRepository
		get() = com.obvobex.info.androidtracker.db.UsersRepository(
			AppDB.getInstance(this).usersDao(),
			preferences
		)

	override fun getUsersRepository(): UsersRepository = appUsersRepository

	/**
	 * A new forms repository is built on each call from the forms database, pending-form DAO and
	 * the API forms client.
	 */
	override fun getFormsRepository(): FormsRepository {
		return DbFormsRepository(
			this.formsDB,
			AppDB.getInstance(this).pendingFormDao(),
			DownloadPrefsRepository.fromContext(this),
			api.apiFormsRepository
		)
	}

	override fun getBaseUrl(): String {
		return "https://${reportingServer}/"
	}

	override fun getHttpClient(): OkHttpClient {
		return api.okHttpClient
	}

	/**
	 * With no stored credentials the session carries the server and three empty strings instead of
	 * null.
	 */
	override fun getSessionData(): SessionData {
		return userCredentialsRepository.getSessionData() ?: CredentialsSessionData(reportingServer, "", "", "")
	}

	/**
	 * Reads the same PREF_STSA_PREFS JSON that getPrefs uses but decodes it into StsaPrefs; a
	 * blank, missing or unparsable value yields a default StsaPrefs.
	 */
	override fun getStsaPrefs(): StsaPrefs {
		val stsaPrefs = preferences.getString(PREF_STSA_PREFS, null)
		return if (!stsaPrefs.isNullOrBlank()) {
			try {
				Gson().fromJson(stsaPrefs, StsaPrefs::class.java)
			} catch (e: JsonParseException) {
				StsaPrefs()
			}
		} else {
			StsaPrefs()
		}
	}

	override fun onLogoutReceived() {
		CrashReporting.breadcrumb("AUTOMATIC_LOGOUT")
	}

	/**
	 * The Log object serves as the library logger.
	 */
	override fun getLogger(): Logger = Log

	private fun enableStrictMode() {}

	override fun getAppVersionName(): String = "7.1.1"

	companion object {
		const val log = "androidTracker"

		/**
		 * Also used as the preference key for lastReportTime.
		 */
		const val LOGGED_IN_EXTRA = "logged_in"
		const val IS_NETWORK_CONNECTED_EXTRA = "com.obvobex.info.androidtracker.is_network_connected_extra"

		//broadcast actions
		const val NEW_LOCATION_READY_ACTION = "com.obvobex.info.androidtracker.new_location_ready_action"
		const val PROVIDER_STATUS_CHANGED_ACTION = "com.obvobex.info.androidtracker.provider_status_changed_action"
		const val PROVIDER_ENABLED_ACTION = "com.obvobex.info.androidtracker.provider_enabled_action"
		const val PROVIDER_DISABLED_ACTION = "com.obvobex.info.androidtracker.provider_disabled_action"
		const val NETWORK_STATE_ACTION = "com.obvobex.info.androidtracker.network_state_action"
		const val RUN_ALARM_CHECK = "run_alarm_check"
		const val ROUTE_NOTIFICATION_ACTION = "route_notification_action"

		//extras
		const val LOCATION_EXTRA = "com.obvobex.info.androidtracker.location_extra"
		const val ROUTE_EXTRA = "com.obvobex.info.androidtracker.route_extra"
		const val ROUTE_VISIT_EXTRA = "com.obvobex.info.androidtracker.route_visit_extra"
		const val STATUS_EXTRA = "com.obvobex.info.androidtracker.status_extra"
		const val PROVIDER_EXTRA = "com.obvobex.info.androidtracker.provider_extra"
		const val BUNDLE_EXTRA = "com.obvobex.info.androidtracker.bundle_extra"
		const val CHECK_IN_TYPE_EXTRA = "check_in_type_extra"
		const val FROM_NOTIFICATION = "from_notification"
		const val CHAT_MESSAGE = "chat_message"
		const val CHANGE_STATUS = "change_status"
		const val MESSAGE = "message"
		const val POI_EXTRA = "poi_extra"
		const val POI_GROUP_EXTRA = "poi_group_extra"
		const val REFERENCE_POINT = "com.obvobex.info.androidtracker.reference_point"

		const val PREFERENCES_FILE = "atfv_preferences"

		const val PREF_MID_POWER_TRACKING = "tracker.prefs.mid_power_tracking"
		const val PREF_NEW_TRACKING_FILTER_ENABLED = "tracker.prefs.new_tracking_filter_enabled"
		const val NOTIFICATIONS_GROUP_MOCK_WARNING = "com.obvobex.info.androidtracker.mock_warning_notifications_group"
		const val USER_COLOR_SET = "user_color_set"

		const val PREF_STSA_PREFS = "tracker.prefs.stsa_prefs"

		const val PREF_CLIENT = "tracker.prefs.client"
		const val PREF_USER = "tracker.prefs.user"
		const val PREF_PASSWORD = "tracker.prefs.password"
		const val PREF_TOKEN = "tracker.prefs.token"
		const val PREF_REFRESH_TOKEN = "tracker.prefs.refresh_token"
		const val PREF_IS_REGISTERED = "tracker.prefs.is_registered"

		const val PREF_SYNC_WITH_CALENDAR_ENABLED = "tracker.prefs.sync_with_calendar_enabled"
		const val PREF_CALENDAR_ACCOUNT_NAME = "tracker.prefs.calendar_account_name"
		const val PREF_CALENDAR_ID = "tracker.prefs.calendar_id"

		/**
		 * Flag that is set to true, if tracking force is enabled.
		 */
		const val PREF_CONTINUOUS_TRACKING_ENABLED = "tracker.prefs.continuous_tracking_enabled"
		const val PREF_REPORTING_SERVER = "tracker.prefs.reporting_server"
		const val PREF_REPORTING_SERVER_NAME = "tracker.prefs.reporting_server_name"
		const val PREF_MAP_TYPE = "tracker.prefs.map_type"
		// Legacy key, removed on startup
		const val PREF_REPORTING_INTERVAL = "tracker.prefs.reporting_inteval"
		private const val PREF_CURRENT_POI_OF_CHECKIN = "tracker.prefs.current_poi_of_check_in"
		private const val PREF_ROUTE = "tracker.prefs.route"
		private const val PREF_DEVICE_INFO = "tracker.prefs.device_info"
		private const val PREF_NETWORK_CONNECTION = "tracker.prefs.network_connection"
		private const val PREF_NEXT_ALARM = "tracker.prefs.next_alarm"
		private const val PREF_CURRENT_PHOTO_ID = "tracker.prefs.current_photo_id"
		private const val PREF_TRACKING_SCHEDULE = "tracker.prefs.tracking_schedule_new"
		// Legacy key, removed on startup
		private const val PREF_TRACKING_SCHEDULE_OLD = "tracker.prefs.tracking_schedule"
		private const val PREF_MOVING = "tracker.prefs.moving"
		private const val PREF_MOVED_SINCE = "tracker.prefs.moved_since"
		private const val PREF_UUID = "tracker.prefs.uuid"
		private const val PREF_DEVICE_ID = "tracker.prefs.device_id"
		private const val PREF_DOWNLOADED_DATA = "tracker.prefs.downloaded_data"
		const val PREF_AUTO_TIME = "tracker.prefs.auto_time"
		const val PREF_AUTO_TIMEZONE = "tracker.prefs.auto_timezone"
		private const val PREF_TIME_CHANGED = "tracker.prefs.time_changed"
		private const val PREF_DONE_CHECKINS_MIGRATION = "done_mega_migrations"
		private const val PREF_PLAYER_ID = "tracker.prefs.onesignal.user_id"
		private const val PREF_MOCK_WARNING_TIME = "tracker.prefs.mock_warning_time"
		private const val PREF_MOCK_COUNT = "tracker.prefs.mock_count"
		private const val PREF_MOCK_ENABLED = "tracker.prefs.mock_enabled"
		private const val PREF_SHOW_PRIVACY_NOTICE = "tracker.prefs.show_privacy_notice"
		const val PREF_APP_JUST_INSTALLED = "tracker.prefs.app_just_installed"
		const val PREFERENCES_APP_JUST_INSTALLED = "atfv_appJustInstalled"
		private const val PREF_NEEDS_TO_SEND_ORPHAN_FORMS = "tracker.prefs.needs_to_send_orphan_forms"
		private const val PREF_NEEDS_TO_SEND_ORPHAN_FORMS_PHOTOS = "tracker.prefs.needs_to_send_orphan_form_photos"
		private const val PREF_NEEDS_TO_SEND_COMPLETED_FORMS_FROM_COMPLETED_JOBS =
			"tracker.prefs.needs_to_send_completed_forms_from_completed_jobs"
		private const val PREF_BATTERY_OPTIMIZATIONS_CHECK_TIMESTAMP = "tracker.prefs.battery_optimizations_check_timestamp"
		private const val PREF_LAST_CRASH_TIMESTAMP = "pref_last_crash_timestamp"

		/**
		 * ONE_MINUTE is 60,000 ms, so THREE_HOURS is 10,800,000 ms.
		 */
		private const val ONE_MINUTE: Long = 1000 * 60
		private const val THREE_HOURS = ONE_MINUTE * 60 * 3
		private const val ONE_HOUR = ONE_MINUTE * 60

		/**
		 * Separate ids keep the unregistered-device and mock-location notifications from replacing
		 * each other.
		 */
		private const val UNREGISTERED_DEVICE_NOTIFICATION_ID = 1
		private const val UNREGISTERED_DEVICE_NOTIFICATION_CHANNEL_ID = "unregistered_device_notification_channel_id"
		private const val MOCK_NOTIFICATION_ID = 123
		private const val NOTIFICATION_CHANNEL_MOCK_LOCATION = "notification_channel_mock_locations"
		private const val MOCK_COUNT = 5

		private const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"

		/**
		 * Passing -1 as the job id always selects the running-services scan.
		 */
		fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
			return isServiceRunningOrScheduled(context, serviceClass, -1)
		}

		/**
		 * On API 26 and later a real job id is checked against JobScheduler; otherwise running
		 * services are scanned by class name, which on API 26 and later lists only the app's own
		 * services.
		 */
		private fun isServiceRunningOrScheduled(context: Context, serviceClass: Class<*>, jobId: Int): Boolean {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && jobId != -1) {
				return isJobServiceOn(context, jobId)
			} else {
				val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

				if (manager != null) {
					for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
						if (serviceClass.name == service.service.className) {
							return true
						}
					}
				}
				return false
			}
		}

		/**
		 * Looks only at pending jobs, so a matching id counts even when the job is not running
		 * right now.
		 */
		fun isJobServiceOn(context: Context, jobId: Int): Boolean {
			val scheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?

			if (scheduler != null) {
				for (jobInfo in scheduler.allPendingJobs) {
					if (jobInfo.id == jobId) {
						return true
					}
				}
			}
			return false
		}

		@Deprecated("")
		fun checkPermission(context: Context, permission: String): Boolean {
			return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
		}

		/**
		 * Formats the GSM information of the current network cell and of up to three
		 * neighbouring cells as ";mcc:mnc:lac:cid:signal" followed by "|lac:cid:signal"
		 * entries, where the separator is URL encoded.
		 *
		 * @param context
		 * @param telephonyManager
		 * @param phoneStateListener
		 * @return the formatted cell information, or an empty string if it is not available
		 */
		fun getNetworkInformation(context: Context, telephonyManager: TelephonyManager?,
		                          phoneStateListener: AndroidPhoneStateListener?): String {
			var cellLocation: GsmCellLocation

			// Without coarse location permission the result is empty; a cell location that is not
			// a GsmCellLocation raises ClassCastException, which also gives an empty string.
			try {
				val hasLocationPermission = ActivityCompat.checkSelfPermission(
					context, Manifest.permission.ACCESS_COARSE_LOCATION
				)

				if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
					return ""
				}

				cellLocation = telephonyManager?.cellLocation as GsmCellLocation
			} catch (e: ClassCastException) {
				e.printStackTrace()
				return ""
			}

			// A code such as "310260" gives mcc 310 and mnc 260; strings shorter than three
			// characters leave both at -1, and non-numeric text throws out to the instance
			// wrapper, which returns "".
			val networkOperatorString = telephonyManager!!.networkOperator
			var mcc = -1
			var mnc = -1

			if (networkOperatorString != null) {
				try {
					mcc = Integer.parseInt(networkOperatorString.substring(0, 3))
					mnc = Integer.parseInt(networkOperatorString.substring(3))
				} catch (e: StringIndexOutOfBoundsException) { /* Nothing to do */
				}
			}

			val networkInformation = StringBuilder()
			networkInformation.append(";").append(mcc).append(":").append(mnc)

			val cid = cellLocation.cid
			val lac = cellLocation.lac

			// Only one '0' is prepended when the hex is shorter than 8 characters: cid 6699 gives
			// "1A2B" and then "01A2B".
			var cid1 = Integer.toHexString(cid).uppercase(Locale.getDefault())

			if (cid1.length < 8) { // Add leading Zero
				cid1 = '0'.toString() + cid1
			}

			// The lac is written in decimal and the signal value comes from the registered
			// listener, so the listener must already exist or the non-null assertion throws.
			networkInformation.append(":").append(lac).append(":").append(cid1).append(":")
				.append(phoneStateListener!!.signalStrengthValue)

			// If we don't have the location permission stop here
			val hasLocationPermission = ActivityCompat.checkSelfPermission(
				context, Manifest.permission.ACCESS_COARSE_LOCATION
			)

			if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
				return networkInformation.toString()
			}

			// At most three entries from allCellInfo are appended.
			var counter = 3 // Neighborhood details

			val cellInfo = telephonyManager.allCellInfo

			if (cellInfo != null) {
				// We have a list of neighbors
				for (cell in cellInfo) {
					if (counter > 0) {
						// We have still slots for the data
						val rssi = neighboringCellInfoGetRssi(cell)
						val cc = neighboringCellInfoGetCid(cell)
						val ll = neighboringCellInfoGetLac(cell)

						var tmpCid = Integer.toHexString(cc).uppercase(Locale.getDefault())
						if (tmpCid.length < 8) { // Add leading Zero
							tmpCid = '0'.toString() + tmpCid
						}
						// URL-encoding "|" gives "%7C"; the fallback "," is used only if UTF-8 is
						// unsupported.
						val separator = try {
							URLEncoder.encode("|", "UTF-8")
						} catch (e: UnsupportedEncodingException) {
							","
						}
						// Each entry is lac, padded hex cid and rssi*2-133; for example rssi 20 is
						// written as -93.
						networkInformation.append(separator).append(ll).append(":").append(tmpCid).append(":").append(rssi * 2 - 133)
						counter--

					} else {
						break
					}
				}
			}

			return networkInformation.toString()
		}
	}
}
