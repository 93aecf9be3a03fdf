/*
 * Runs the tracker's main map screen. It shows points of interest and their geofences on a map,
 * along with a route bottom sheet, a jobs widget, status banners and the user's status. From here
 * the user starts check-ins and custom events. Lifecycle callbacks drive the flow: onCreate loads
 * preferences and the map, onResume registers receivers, starts services and triggers POI, route
 * and job refreshes, and onPause/onStop undo those registrations. Each feature's coroutines run in
 * their own scope or Job, and those are cancelled in onDestroy. Permission flags read from
 * preferences decide which menu items, downloads and screens are offered, and the chosen event or
 * check-in type is kept in fields until the Select POI dialog or an activity result uses it.
 */
package com.obvobex.info.androidtracker

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Color
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.text.Html
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.bugsnag.android.Bugsnag
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.analytics.FirebaseAnalytics
import com.obvobex.info.androidtracker.adapters.TrackerInfoWindow
import com.obvobex.info.androidtracker.app.DeviceInfoRepository
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.app.VersionCheckRepository
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.CustomEventReasonEntity
import com.obvobex.info.androidtracker.db.HistoryEventEntity
import com.obvobex.info.androidtracker.db.JobStatusesRepository
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.db.chat.ChatDBHelper
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.dialogs.EventsBottomSheetDialogFragment
import com.obvobex.info.androidtracker.dialogs.RatingDialogFragment
import com.obvobex.info.androidtracker.dialogs.RatingDialogFragmentBuilder
import com.obvobex.info.androidtracker.dialogs.ScheduleDialog
import com.obvobex.info.androidtracker.dialogs.isShowing
import com.obvobex.info.androidtracker.dialogs.toCustomEventReasonIconRes
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.toDbPoi
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.CustomEventReason
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.models.RoutePoint
import com.obvobex.info.androidtracker.models.UserStatusRecord
import com.obvobex.info.androidtracker.models.VehicleRoute
import com.obvobex.info.androidtracker.new_event.NewEventActivity
import com.obvobex.info.androidtracker.overlays.DrawableGeofence
import com.obvobex.info.androidtracker.overlays.DrawableMapOverlay
import com.obvobex.info.androidtracker.overlays.RPOverlay
import com.obvobex.info.androidtracker.overlays.ReadyToDrawCallback
import com.obvobex.info.androidtracker.poi.PoiActivity
import com.obvobex.info.androidtracker.services.CleanDBService
import com.obvobex.info.androidtracker.services.CustomEventsDownloadService
import com.obvobex.info.androidtracker.services.DownloadIncrementalService
import com.obvobex.info.androidtracker.services.FindCompletedFormsFromCompletedJobs
import com.obvobex.info.androidtracker.services.FormsDownloadService
import com.obvobex.info.androidtracker.services.OneSignalRegisterService
import com.obvobex.info.androidtracker.services.SendOrphanPendingForms
import com.obvobex.info.androidtracker.services.UsersDownloadService
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.tracking.ATLocation
import com.obvobex.info.androidtracker.tracking.AutoTimeReceiver
import com.obvobex.info.androidtracker.tracking.LocationSender
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver
import com.obvobex.info.androidtracker.tracking.NetworkStateReceiver
import com.obvobex.info.androidtracker.tracking.TrackingServiceDriver
import com.obvobex.info.androidtracker.tracking.getBestRecentLocation
import com.obvobex.info.androidtracker.utils.BatteryUtils
import com.obvobex.info.androidtracker.utils.FragmentUtils
import com.obvobex.info.androidtracker.utils.IntentUtils
import com.obvobex.info.androidtracker.utils.NetworkUtils
import com.obvobex.info.androidtracker.utils.PermissionUtils
import com.obvobex.info.androidtracker.utils.SpannableTextUtils
import com.obvobex.info.androidtracker.utils.saveInstanceState
import com.obvobex.info.repository.model.Preferences
import info.obvobex.lib.jobs.JobsActivity
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.newpoi.CreateOrEditPoiActivityNew
import info.obvobex.lib.pois.ui.SelectPoiFragment
import info.obvobex.lib.jobs.parseColor
import info.obvobex.lib.pois.utils.PoiUtils
import info.obvobex.locationrepository.PlainLocation
import com.obvobex.info.androidtracker.location.toLocation
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlinx.android.synthetic.main.activity_main_routes.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.longToast
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.support.v4.withArguments
import org.jetbrains.anko.textColorResource
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate

/**
 * The activity implements the map, marker, overlay, rating, events-sheet and POI-picker callbacks
 * itself, so each of those components calls straight back into the methods below.
 */
class TrackerActivity :
    AppCompatActivity(),
    ReadyToDrawCallback,
    RatingDialogFragment.RatingDialogCallbacks,
    EventsBottomSheetDialogFragment.EventListener,
    SelectPoiFragment.PoiSelectedListener,
    Maps.OnMapReadyListener,
    Maps.OnMapMarkerClickListener,
    Maps.MapClickListener,
    Maps.MapLoadedListener,
    Maps.OnMapInfoWindowClickListener {

    /**
     * Assigned in onCreate before the preferences coroutine can reach loadStatusRecord, which
     * collects from it.
     */
    private lateinit var userStatusViewModel: UserStatusViewModel
    /**
     * Latest record emitted by the status flow. It stays null until the first emission, and
     * openUserStatusPicker does nothing while it is null.
     */
    private var userStatusRecord: UserStatusRecord? = null
    /**
     * Recomputed on every onResume from the unread chats in the chat database.
     */
    private var chatMessageCounter: Int = 0

    /**
     * Each feature owns its own scope or Job so onDestroy can cancel them one by one. A cancelled
     * Job starts no further coroutines, so each of these scopes serves the activity only once,
     * until it is destroyed.
     */
    private val toolbarScope = MainScope()
    /**
     * Unlike the other scopes, this one is cancelled in onStop, so a pending rating check is
     * dropped when the screen leaves the foreground.
     */
    private val appRatingScope = MainScope()
    private val logoutTask = Job()
    private val downloadRouteTask = Job()
    private val poisTask = Job()
    private val routeCleanupScope = MainScope()
    private val jobsTask = Job()
    /**
     * Jobs refreshes run on the main dispatcher. Only the repository calls inside them switch
     * threads, and the one preference read is moved to IO explicitly.
     */
    private val jobsScope = CoroutineScope(Dispatchers.Main + jobsTask)
    private val singlePoiTask = Job()
    /**
     * Scope for resolving a tapped POI before its geofence is drawn. Cancelling singlePoiTask in
     * onDestroy stops a pending resolve from touching the map.
     */
    private val singlePoiScope = CoroutineScope(Dispatchers.Main + singlePoiTask)
    private val prefsScope = MainScope()
    private val versionScope = MainScope()
    private val dismissSelectPoiViewScope = MainScope()
    /**
     * Recomputed by bindForcedTrackingLayout from the tracking schedule at the current time; it
     * decides which banner is shown.
     */
    private var isInSchedule: Boolean = false

    /**
     * Set when a newly created POI does not contain the current position. The next onResume then
     * replays the stored event or check-in selection so the user can pick a place again.
     */
    private var launchEventFromOnResume = false

    /**
     * Created on the main thread, so runnables posted here run on the UI thread. It also drives
     * the geofence drawing.
     */
    private val handler: Handler = Handler()
    /**
     * Marker the user last tapped. showBalloonIfItIsCorrect reopens its info window after overlays
     * redraw, and the map-click and route-result paths clear it.
     */
    private var lastMakerSelected: CommonMarker? = null
    private var mMap: Maps? = null
    /**
     * Selected POI; its localId is handed to the overlay on each reload so the selection survives
     * marker recreation.
     */
    private var currentPoiSelected: Poi? = null
    /**
     * This field and currentCheckInType are kept mutually exclusive: choosing one clears the
     * other, and onPoiSelected tries the event first.
     */
    private var currentEventSelected: CustomEventReason? = null
    private var currentCheckInType: CheckIn.Type? = null
    private lateinit var locationManager: LocationManager
    private var lastKnownLocation: Location? = null
    /**
     * Shared by every POI load. It calls onOverlayReady once its markers are built, and it is
     * cleared on logout.
     */
    private val poiMarkersOverlay: RPOverlay = RPOverlay(this, true)
    /**
     * Geofence drawn for the tapped POI. Each new one removes the previous geofence from the map
     * first, so at most one is tracked here.
     */
    private var currentDrawableGeofence: DrawableGeofence? = null
    /**
     * Kept so checkForAppRating can skip building a second dialog while one is already showing.
     */
    private var ratingDialog: RatingDialogFragment? = null


    /**
     * Permission flags start false, so permission-gated menu items stay hidden until loadPrefs
     * sets them and the menu is invalidated.
     */
    private var hasCreatePoiPermission = false
    private var hasViewPoiPermission = false
    /**
     * True when some failed history event is newer than the last time errors were seen. It swaps
     * the history menu icon.
     */
    private var hasEventErrors = false
    private var hasJobsCreatePermission = false
    private var hasJobsViewPermission = false

    private var fromNotification = false

    /**
     * Registered in onResume and unregistered in onPause. It logs the user out whenever the
     * reporting-server broadcast arrives.
     */
    private val serverChangedReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logout()
        }
    }

    /**
     * Any route notification triggers an automatic, non-manual route download, so the manual-only
     * toasts in showRouteDownloadResult are not shown.
     */
    private var routeChangeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Log.d("Route changed: $intent")
            downloadRouteCoroutine()
        }
    }

    /**
     * Posted from onStart when there is no OneSignal player id, and removed in onStop if it has
     * not run yet.
     */
    private val registerForNotificationsRunnable = Runnable {
        OneSignalRegisterService.register(this)
    }

    /**
     * A job notification forces a jobs refresh without the manual flag, so the widget updates
     * silently.
     */
    private val jobFromNotificationReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            jobsCoroutine(true)
        }
    }

    /**
     * Registered between onStart and onStop. A missing extra counts as disabled. Once the provider
     * comes back, the location banner appears only if GPS still has no last fix.
     */
    private val providerEnabledReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isProviderEnabled = intent.getBooleanExtra("com.obvobex.info.androidtracker.provider_extra", false)
            if (isProviderEnabled) {
                errorBanner.visibility = View.GONE
                val loc = getLastKnownLocationByProvider(LocationManager.GPS_PROVIDER)
                if (loc == null) {
                    locationBanner.visibility = View.VISIBLE
                }
            } else {
                errorBanner.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The extra defaults to false, so a broadcast without it shows the offline banner.
     */
    private val networkStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isNetworkConnected = intent.getBooleanExtra("com.obvobex.info.androidtracker.is_network_connected_extra", false)
            if (isNetworkConnected) {
                noInternetBanner.visibility = View.GONE
            } else {
                noInternetBanner.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Only changes to the one preference key shown here reload preferences and permission flags;
     * any other key is ignored. Registered at the end of the onResume preferences coroutine and
     * removed in onPause.
     */
    private val prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { _, s ->
        if (s == "tracker.prefs.stsa_prefs") {
            prefsScope.launch {
                loadPrefs(app)
            }
        }
    }

    private var myLocationLocked = true
    /**
     * True while a tapped POI marker should keep its info window. Map clicks and route-point
     * results reset it so redraws do not reopen a balloon.
     */
    private var showingSelectedMarker = true

    //region logout functions
    private fun logout() {
        // Clearing runs on IO, then the overlay is cleared back on the main thread. Cancelling
        // logoutTask in onDestroy drops a logout still in progress.
        CoroutineScope(Dispatchers.Main + logoutTask).launch {
            withContext(Dispatchers.IO) { clearLocalSessionData() }
            logoutResult()
        }
    }

    private fun clearLocalSessionData() {
    }

    private fun logoutResult() {
        // Removes every POI marker drawn by the shared overlay.
        poiMarkersOverlay.clearEverything()
    }
    //endregion

    //region route
    private fun downloadRouteCoroutine(requestedManually: Boolean = false) {
        // The download runs on IO and the result is shown on the main thread. requestedManually
        // only decides whether the informational toasts appear.
        CoroutineScope(Dispatchers.Main + downloadRouteTask).launch {
            val result = withContext(Dispatchers.IO) { downloadRouteInBackground() }
            showRouteDownloadResult(result.first, result.second, requestedManually)
        }
    }

    /**
     * Returns the downloaded route, or null, paired with a flag that is true on a network error.
     */
    private suspend fun downloadRouteInBackground(): Pair<VehicleRoute?, Boolean> {
        return downloadVehicleRoute(this)
    }

    /**
     * On a network error only a toast is shown and the held route is kept. Otherwise the new route
     * is compared with the one already held in the app, a dialog, toast or bubble is picked, and
     * the new route (even null) replaces the held one.
     */
    private fun showRouteDownloadResult(route: VehicleRoute?, networkError: Boolean, requestedManually: Boolean) {
        if (networkError) {
            longToast(R.string.error_getting_route)
        } else {
            val ctx = applicationContext as TrackerApp
            val currentRoute = ctx.currentVehicleRoute
            // With a route already held: a null download shows the unassigned dialog, a different
            // checksum shows the changed dialog, and an unchanged checksum shows a toast only when
            // refreshed manually.
            if (currentRoute != null) {
                val dialogBuilder = AlertDialog.Builder(this)
                if (route == null) {
                    // Unassigned route
                    dialogBuilder.setMessage(R.string.route_unassigned)
                    dialogBuilder.setPositiveButton(R.string.ok, null)
                    dialogBuilder.show()
                } else if (route.checksum != currentRoute.checksum) {
                    // Route changed
                    route.dismissed = false
                    dialogBuilder.setMessage(R.string.route_changed)
                    dialogBuilder.setPositiveButton(R.string.ok, null)
                    dialogBuilder.show()
                } else if (requestedManually) {
                    route.dismissed = false
                    longToast(R.string.route_updated)
                }
            } else {
                // No route was held before, so no comparison is possible: a new route fades the
                // bubble in, and a missing one is reported only on manual requests.
                if (route != null) {
                    // First time getting route in session
                    routeBubble.visibility = View.VISIBLE
                    routeBubble.animate().alpha(1f).start()
                } else {
                    // No route found
                    if (requestedManually) {
                        longToast(R.string.no_route_in_execution)
                    }
                }
            }
            // Stored even when null, which clears the held route; populateRouteUI then hides the
            // sheet and deletes stored route visits.
            ctx.currentVehicleRoute = route
        }

        // Runs on every path, including network errors, so the bottom sheet always matches the
        // route held in the app.
        populateRouteUI()
    }
    //endregion

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main_routes)
        registerLogoutReceiver()

        val ctx = applicationContext as TrackerApp

        // Same factory as MainViewModel; the status view model backs loadStatusRecord.
        userStatusViewModel = ViewModelProvider(this, ViewModelFactory(application as TrackerApp))
            .get(UserStatusViewModel::class.java)

        // Preferences load asynchronously. The menu is invalidated afterwards because the
        // permission flags it reads are only set by loadPrefs.
        lifecycleScope.launch {
            val prefs = loadPrefs(ctx)
            ctx.linkUserToCrashReporting(prefs)
            invalidateOptionsMenu()

            // Users allowed to change their own status get the status chip instead of a toolbar
            // title, and a spinner until the first record arrives.
            if (prefs.modifyOwnTrackerUserStatus) {
                toolbar.title = ""
                main_user_status.setOnClickListener { openUserStatusPicker() }
                main_user_status_progress.visibility = View.VISIBLE
                // Collection runs while the activity is at least STARTED, stops when it is
                // stopped, and restarts on each new start.
                repeatOnLifecycle(Lifecycle.State.STARTED) {
                    loadStatusRecord()
                }
            } else {
                toolbar.title = getApplicationName()
            }
        }

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // A missing intent or extra both count as false.
        fromNotification = intent?.extras?.getBoolean("from_notification", false) ?: false

        // Sends an initial network-state broadcast at startup.
        NetworkStateReceiver.sendInitialExec(this)
        setSupportActionBar(toolbar)
        imgObtainingLocation.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_infinite))

        // The map's saved state lives in a nested bundle. When none was saved, an empty one is
        // created and stored back only if a saved-state bundle exists.
        var mapViewBundle: Bundle? = savedInstanceState?.getBundle(MAPVIEW_BUNDLE_KEY)
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            savedInstanceState?.putBundle(MAPVIEW_BUNDLE_KEY, mapViewBundle)
        }

        // The map view must receive each activity lifecycle call (here and in onStart, onResume,
        // onPause, onStop, onLowMemory, onDestroy) before the map is requested.
        mapView.onCreate(mapViewBundle)
        mapView.getMapAsync(this)

        CleanDBService.startCleanUp(this)

        // The sheet reflects the route already held by the app, so a route kept across recreation
        // shows at once.
        if (ctx.currentVehicleRoute == null) {
            routesBottomSheet.visibility = View.GONE
        } else {
            routesBottomSheet.visibility = View.VISIBLE
            populateRouteUI()
        }

        setClickListeners()
        // Launches the rating check; cancelled along with appRatingScope in onStop.
        checkForAppRating()
        CustomEventsDownloadService.exec(this)
        UsersDownloadService.exec(this)
        setUpViewModel()
    }

    private fun moveFabToCenter() {
        val params = fab.layoutParams as ViewGroup.MarginLayoutParams
        params.marginEnd = dip(48)
        fab.layoutParams = params
    }

    /**
     * Each observer passes the other LiveData's latest value, so a change in either the error list
     * or the seen timestamp recomputes the menu flag.
     */
    private fun setUpViewModel() {
        val viewModel = ViewModelProvider(this, ViewModelFactory(application as TrackerApp))
            .get(MainViewModel::class.java)
        viewModel.eventsWithErrorCount.observe(this, Observer { errorList ->
            checkErrorEvents(errorList, viewModel.lastErrorSeenTimestamp.value ?: 0L)
        })
        viewModel.lastErrorSeenTimestamp.observe(this, Observer { timestamp ->
            checkErrorEvents(viewModel.eventsWithErrorCount.value ?: emptyList(), timestamp ?: 0L)
        })
    }

    /**
     * An error counts only when its timestamp is newer than the seen mark. For example, with
     * events at 100 and 250 and a mark of 200, the flag is true; with a mark of 300 it is false. A
     * null timestamp counts as 0.
     */
    internal fun checkErrorEvents(errorList: List<HistoryEventEntity>, lastErrorSeenTimestamp: Long) {
        hasEventErrors = errorList.any { (it.event_timestamp ?: 0L) > lastErrorSeenTimestamp }
        invalidateOptionsMenu()
    }

    /**
     * The map view writes its state under the same key that onCreate reads back.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.saveInstanceState(outState, MAPVIEW_BUNDLE_KEY)
        // Preserve user selections on screen rotation
        currentEventSelected?.let { outState.putParcelable(KEY_CURRENT_EVENT_SELECTED, it) }
        currentCheckInType?.let { outState.putString(KEY_CURRENT_CHECK_IN_TYPE, it.toString()) }
    }

    /**
     * The check-in type was saved with toString, so valueOf must receive exactly that enum name.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        (savedInstanceState.getParcelable(KEY_CURRENT_EVENT_SELECTED) as CustomEventReason?)?.let { currentEventSelected = it }
        savedInstanceState.getString(KEY_CURRENT_CHECK_IN_TYPE)?.let { currentCheckInType = CheckIn.Type.valueOf(it) }
    }

    /**
     * Each emitted record refreshes the status chip and the tracking banner. A null record only
     * stores null and leaves the chip as it was.
     */
    internal suspend fun loadStatusRecord() {
        userStatusViewModel.getCurrentStatusRecord().collect { record ->
            Log.v("Loaded user status: $record")
            main_user_status_progress.visibility = View.GONE
            if (record != null) {
                main_user_status.visibility = View.VISIBLE
                main_user_status_name.text = record.name
                // The record's color string is parsed into a tint for the status dot.
                main_user_status_color.imageTintList = ColorStateList.valueOf(record.color.parseColor(this))
                val timeSinceChange = record.timeDeltaSeconds
                // The timer shows only when a time delta exists and the status id is not -1; a
                // null delta starts the chronometer from the current moment.
                main_user_status_timer.visibility = if (timeSinceChange != null && record.userStatusId != -1L) View.VISIBLE else View.GONE
                main_user_status_timer.base = SystemClock.elapsedRealtime() - (timeSinceChange ?: 0L)
                main_user_status_timer.start()
            }
            userStatusRecord = record
            bindForcedTrackingLayout()

            // The change-status extra opens the picker once. Removing it keeps later emissions of
            // the flow from reopening the picker, and the related notification is cancelled.
            if (intent.getBooleanExtra("change_status", false)) {
                openUserStatusPicker()
                intent.removeExtra("change_status")
                NotificationManagerCompat.from(this).cancel(9000)
            } else {
                Log.v("Nothing to open ${intent.extras}")
            }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    /**
     * Does nothing until a status record has loaded. The current status id is passed so the picker
     * can mark it.
     */
    private fun openUserStatusPicker() {
        userStatusRecord?.let { record ->
            Log.v("Open user status picker: ${record.userStatusId}")
            val args = Pair("USER_STATUS_ID", record.userStatusId)
            with(FragmentUtils) {
                UserStatusPickerDialogFragment().withArguments(args).show(supportFragmentManager, R.id.content, "USER_STATUS_PICKER")
            }
        }
    }

    /**
     * A label resource of 0 means the label is a literal string, so the non-localized label is
     * used instead.
     */
    private fun getApplicationName(): String {
        val applicationInfo = applicationInfo
        val stringId = applicationInfo.labelRes
        return if (stringId == 0) applicationInfo.nonLocalizedLabel.toString() else getString(stringId)
    }

    /**
     * Every preference load also refreshes the permission flags, which the menu, jobs refresh and
     * POI flows read.
     */
    internal suspend fun loadPrefs(ctx: TrackerApp): Preferences {
        val prefs = ctx.getPrefsAsync()
        setPermissionsFromPrefs(prefs)
        return prefs
    }

    private fun setPermissionsFromPrefs(prefs: Preferences) {
        hasCreatePoiPermission = prefs.isRefPointCreate
        hasViewPoiPermission = prefs.isRefPointsAccess
        hasJobsCreatePermission = prefs.jobsCreate
        hasJobsViewPermission = prefs.jobsAccess
    }

    /**
     * Wires the FAB to the events sheet, the route sheet to RouteActivity, and the bubble button
     * to its hide animation.
     */
    private fun setClickListeners() {
        fab.setOnClickListener { showEventsBottomSheet() }
        routesBottomSheet.setOnClickListener { clickedRoutesBottomSheet() }
        btnBubbleDone.setOnClickListener { clickedRouteBubbleButton() }
    }

    /**
     * The sheet receives the permission flags to decide which options it offers, and the request
     * codes the resulting screens should use.
     */
    private fun showEventsBottomSheet() {
        EventsBottomSheetDialogFragment
                .newInstance(hasCreatePoiPermission, hasJobsCreatePermission, REQUEST_NEW_POI, REQUEST_CHECK_IN)
                .show(supportFragmentManager, "events_bottom_dialog_fragment")
    }

    /**
     * Choosing a check-in clears any custom event, and the picker is shown without the
     * any-location option.
     */
    override fun onCheckInSelected(dialog: Dialog?, type: CheckIn.Type) {
        dialog?.dismiss()
        currentCheckInType = type
        currentEventSelected = null
        showSelectPoiView(false)
    }

    /**
     * An event with a null or empty POI list may be reported at any location, so the
     * current-location option is offered.
     */
    override fun onCustomEventClicked(dialog: Dialog?, customEvent: CustomEventReason) {
        dialog?.dismiss()
        currentEventSelected = customEvent
        currentCheckInType = null
        showSelectPoiView(customEvent.poiIds?.isEmpty() ?: true)
    }

    /*  region Select POI dialog (onAnyLocationSelected, onPoiSelected) */
    private fun showSelectPoiView(showAnyPlace: Boolean = false) {
        // Ids of -1 are dropped. A null result means the event has no POI list, and the picker
        // then gets no filter.
        val filteredIds = currentEventSelected?.poiIds?.filter { it != -1 }
        // The warning text is passed whenever the event has a POI list, even an empty one, and is
        // omitted for check-ins.
        val warningMessage = if (filteredIds != null) {
            getString(R.string.no_permitted_pois_found_for_this_event)
        } else {
            null
        }

        SelectPoiFragment.show(supportFragmentManager, showSelectPoi = true, showAddNewPoi = hasCreatePoiPermission, showSelectCurrentLocation = showAnyPlace, warningMessage = warningMessage, poiList = filteredIds)
    }

    override fun onDismissSelectPoiDialog() {

    }

    /**
     * Only custom events can be logged at an arbitrary location. A check-in type gives null
     * params, so a toast is shown and no screen is launched.
     */
    override fun onAnyLocationSelected(dialog: Dialog?, location: PlainLocation, address: String?) {
        val currentEvent = currentEventSelected
        val params = if (currentEvent != null) {
            NewEventActivity.extrasArrayForEvent(
                    null,
                    null,
                    location.toLocation(),
                    address,
                    currentEvent)
        } else {
            null
        }

        if (params == null) {
            Log.wtf("Skipping NewEventActivity -> Params couldn't be generated. event=$currentEvent, params=$params")
            longToast(R.string.error_null_poi_or_location).show()
        } else {
            startActivityForResult<NewEventActivity>(REQUEST_CHECK_IN, *params)
        }
        // Posting the dismissal through the main scope defers it until after the launch above has
        // been handled.
        dismissSelectPoiViewScope.launch {
            dialog?.dismiss()
        }
    }

    /**
     * The POI editor's result comes back as REQUEST_NEW_POI_FROM_EVENT, which may continue
     * straight into the event screen.
     */
    override fun onCreatePoiFABClicked(dialog: Dialog?) {
        dialog?.dismiss()
        startActivityForResult<CreateOrEditPoiActivityNew>(REQUEST_NEW_POI_FROM_EVENT)
    }

    /**
     * A custom event takes priority over a check-in type. Location-based events send no address
     * here, because the POI supplies the place.
     */
    override fun onPoiSelected(dialog: Dialog?, poi: info.obvobex.lib.pois.models.Poi, poiGroup: PoiGroup?, lastKnownLocation: Location?) {
        val currentEvent = currentEventSelected
        val currentCheckIn = currentCheckInType

        Log.d("onPoiSelected poiLocalId=${poi.localId} poiServerId=${poi.serverId}")
        val params = if (currentEvent != null) {
            NewEventActivity.extrasArrayForEvent(
                    poi.toDbPoi(),
                    poiGroup?.toPoiGroupEntity(),
                    lastKnownLocation,
                    null,
                    currentEvent)
        } else if (currentCheckIn != null) {
            NewEventActivity.extrasArray(
                    poi.toDbPoi(),
                    poiGroup?.toPoiGroupEntity(),
                    lastKnownLocation,
                    currentCheckIn)
        } else {
            null
        }

        if (params == null) {
            Log.wtf("Skipping NewEventActivity -> Params couldn't be generated. event=$currentEvent, type=$currentCheckIn, params=$params")
            longToast(R.string.error_null_poi_or_location).show()
        } else {
            startActivityForResult<NewEventActivity>(REQUEST_CHECK_IN, *params)
        }
        // Dismissed on a later main-thread turn, as in onAnyLocationSelected.
        dismissSelectPoiViewScope.launch {
            dialog?.dismiss()
        }
    }
    /* endregion Select POI dialog */

    private fun initGPS() {
        lastKnownLocation = getLastKnownLocation()

        if (lastKnownLocation == null) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationBanner.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Tries GPS, then network, then passive, stopping at the first non-null fix, and then keeps
     * whichever is newer of that fix and the app's stored location.
     */
    private fun getLastKnownLocation(): Location? {
        var location = getLastKnownLocationByProvider(LocationManager.GPS_PROVIDER)
        if (location == null) {
            location = getLastKnownLocationByProvider(LocationManager.NETWORK_PROVIDER)
            if (location == null) {
                location = getLastKnownLocationByProvider(LocationManager.PASSIVE_PROVIDER)
            }
        }
        return getBestLocation(location, app.getLastLocation())
    }

    /**
     * @return the best of two last known locations based on time.
     */
    private fun getBestLocation(l1: Location?, l2: Location?): Location? {
        if (l2 == null) return l1
        if (l1 == null) return l2
        return if (l1.time < l2.time) l2 else l1
    }

    /**
     * Without fine or coarse permission, this requests both and returns null. The grant result
     * arrives in onRequestPermissionsResult, which reruns initGPS.
     */
    private fun getLastKnownLocationByProvider(locationProvider: String): Location? {
        val permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                    PERMISSION_REQUEST_LOCATION
            )
            return null
        }

        var location: Location? = null
        // LocationManager throws IllegalArgumentException for an unknown provider; that case is
        // logged and null is returned.
        try {
            location = locationManager.getLastKnownLocation(locationProvider)
        } catch (ex: IllegalArgumentException) {
            Log.wtf("Failed to get last location", ex)
        }

        return location
    }

    /**
     * The route screen needs POI access. It receives the held route and reports a chosen point
     * back under REQUEST_ROUTE.
     */
    private fun clickedRoutesBottomSheet() {
        val ctx = applicationContext as TrackerApp
        if (hasViewPoiPermission) {
            val intent = Intent(this, RouteActivity::class.java)
            val bundle = Bundle()
            bundle.putParcelable("com.obvobex.info.androidtracker.route_extra", ctx.currentVehicleRoute)
            intent.putExtras(bundle)
            startActivityForResult(intent, REQUEST_ROUTE)
        } else {
            Toast.makeText(this, R.string.no_poi_access, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Shrinks and fades the bubble in 150 ms, then sets it GONE so it no longer takes space or
     * touches.
     */
    private fun clickedRouteBubbleButton() {
        routeBubble.animate().scaleY(0f).scaleX(0f).alpha(0f).setDuration(150).setInterpolator(AccelerateInterpolator())
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        routeBubble.visibility = View.GONE
                    }
                }).start()

    }


    /*  region Options menu */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.tracker, menu)
        menu.findItem(R.id.action_update_jobs).isVisible = hasJobsViewPermission
        menu.findItem(R.id.action_search_poi).isVisible = hasViewPoiPermission
        return true
    }

    /**
     * Runs on every invalidation, so checkErrorEvents can switch the history icon without
     * rebuilding the menu.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (hasEventErrors) {
            menu.findItem(R.id.action_check_ins).setIcon(R.drawable.ic_history_error_24dp)
        } else {
            menu.findItem(R.id.action_check_ins).setIcon(R.drawable.ic_history_white_24dp)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_toggle_route -> downloadRoute(true)
            R.id.action_check_ins -> startActivity(Intent(this, EventHistoryActivity::class.java))
            R.id.action_update_jobs -> jobsCoroutine(true, true)
            R.id.action_settings -> startActivityForResult(Intent(this, SettingsActivity::class.java), REQUEST_SETTINGS)
            R.id.action_search_poi -> startActivity(Intent(this, SearchPOIActivity::class.java))
            R.id.action_reset_history_last_seen -> {
                // A seen mark of 0 makes every error event with a positive timestamp count as
                // unseen again, and the observers relight the icon.
                trackerDB.historyEventRepository.setErrorSeen(0)
                return true
            }
            R.id.action_delete_pois -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.delete_pois_title)
                        .setMessage(R.string.delete_pois_message)
                        .setPositiveButton(R.string.delete) { _, _ ->
                            DownloadPrefsRepository.fromContext(this).resetPoisChangeDate()
                            val poiModule = PoiModule(this)
                            // Both deletions block the main thread, one after the other: groups
                            // first, then POIs.
                            runBlocking { deleteAllPoiGroups(poiModule) }
                            runBlocking { deleteAllPois(poiModule) }
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
                return true
            }
            R.id.action_delete_check_in_photos -> {
                AlertDialog.Builder(this)
                        .setTitle(R.string.delete_check_in_photos_title)
                        .setMessage(R.string.delete_check_in_photos_message)
                        .setPositiveButton(R.string.delete) { _, _ ->
                            trackerDB.deleteCheckInPhotos()
                        }.setNegativeButton(R.string.cancel, null).show()
                return true
            }
            R.id.action_delete_current_data_count -> {
                (applicationContext as TrackerApp).deleteDownloadedDataCount()
                Toast.makeText(this, "Deleted", Toast.LENGTH_SHORT).show()
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Offline, nothing is downloaded and the sheet is redrawn from the route already held. Online,
     * POI access is required to fetch it.
     */
    private fun downloadRoute(requestedManually: Boolean) {
        if ((applicationContext as TrackerApp).isNetworkConnected) {
            if (hasViewPoiPermission) {
                downloadRouteCoroutine(requestedManually)
            } else {
                longToast(R.string.no_poi_access)
            }
        } else {
            populateRouteUI()
        }
    }

    /**
     * With no held route, the sheet is hidden and stored route visits are deleted. A dismissed
     * route hides the sheet but keeps its visits.
     */
    private fun populateRouteUI() {
        val ctx = applicationContext as TrackerApp
        val currentVehicleRoute = ctx.currentVehicleRoute
        if (currentVehicleRoute != null) {
            val route = currentVehicleRoute.route
            if (currentVehicleRoute.dismissed) {
                routesBottomSheet.visibility = View.GONE
            } else {
                txtRouteTitle.text = route.name


                // The subtitle tells sequential point lists apart from every other route type.
                val type = if (route.type == Route.RT_REFPOINT_LIST) {
                    getString(R.string.sequential_poi_list)
                } else {
                    getString(R.string.pois_without_sequence)
                }

                // Integer percent of visited points. For example, 3 of 8 visited gives 300 / 8 =
                // 37. An empty route shows 1.
                val progress = if (route.size() > 0) {
                    route.poisVisited.size * 100 / route.size()
                } else {
                    1
                }

                txtRouteProgressPercentage.text = String.format("%s \u2022 %s%%", type, progress)
                // The bar runs to 1000 so the percent is scaled by 10; 37% fills 370 of 1000.
                routeProgress.max = 1000
                routeProgress.progress = progress * 10

                routesBottomSheet.visibility = View.VISIBLE
            }

        } else {
            routesBottomSheet.visibility = View.GONE
            // Runs on the main scope; deleteRouteVisits is a database call on the tracker
            // database.
            routeCleanupScope.launch {
                val trackerDB = this@TrackerActivity.trackerDB
                trackerDB.deleteRouteVisits()
            }
        }
    }
    /*  endregion Options menu */

    public override fun onResume() {
        super.onResume()

        // Runs on every resume so a location granted or obtained while paused updates the banner.
        initGPS()

        mapView.onResume()
        startServices()
        BatteryUtils.checkBatteryOptimizations(this)
        // Refreshes the tracking banner because the schedule may have changed while paused.
        bindForcedTrackingLayout()

        // This broadcast is sent before networkStateReceiver is registered below, so the activity
        // sets its own banner directly a few lines later.
        val intent = Intent("com.obvobex.info.androidtracker.network_state_action")
        intent.putExtra("com.obvobex.info.androidtracker.is_network_connected_extra", NetworkUtils.isNetworkConnected(this))
        sendBroadcast(intent)

        setUpMapIfNeeded()
        // All four receivers are unregistered in onPause; registering them here keeps each
        // register and unregister paired.
        registerReceiver(routeChangeReceiver, IntentFilter("route_notification_action"))
        registerReceiver(networkStateReceiver, IntentFilter("com.obvobex.info.androidtracker.network_state_action"))
        registerReceiver(serverChangedReceiver, IntentFilter("tracker.prefs.reporting_server"))
        registerReceiver(jobFromNotificationReceiver, IntentFilter("job_from_notification_action"))

        if (NetworkUtils.isNetworkConnected(this))
            noInternetBanner.visibility = View.INVISIBLE
        else
            noInternetBanner.visibility = View.VISIBLE

        chatMessageCounter = ChatDBHelper.getInstance(this).allUnreadChats.count()

        // Asks about background location first; checkGpsStatus runs only when that dialog is not
        // needed or is cancelled.
        checkLocationSettings()

        FormsDownloadService.exec(this)

        // Preferences are reloaded before the jobs refresh because jobsCoroutine checks the
        // jobs-view flag they set.
        prefsScope.launch {
            loadPrefs(app)

            val repo = DownloadPrefsRepository.fromContext(this@TrackerActivity)
            // The stored POI change date is in seconds. For example, a date 90 s old gives 90,000
            // ms, over the 60,000 ms limit, so an incremental download, a route refresh and a
            // forced jobs download all run; a date 30 s old only recounts local jobs.
            val timeSincePoisRefresh = System.currentTimeMillis() - repo.poisChangedDate * 1000
            val isTimeForIncremental = timeSincePoisRefresh > ONE_MINUTE
            if (isTimeForIncremental) {
                DownloadIncrementalService.exec(this@TrackerActivity, true)
                downloadRoute(false)
                jobsCoroutine(true)
            } else {
                jobsCoroutine(false)
            }
            // POIs reload on every resume, whether or not an incremental download ran.
            loadPoisToMap()
            app.preferences.registerOnSharedPreferenceChangeListener(prefsListener)
        }

        // Fetches version data and then lets UpdateDialog decide whether to prompt; cancelled with
        // versionScope in onDestroy.
        versionScope.launch {
            VersionCheckRepository(app.preferences).fetchVersion(app.api)
            UpdateDialog.show(this@TrackerActivity, app.preferences)
        }
        sendDeviceInfo()
        // The flag is cleared before replaying, so the selection is replayed once. A stored event
        // wins over a check-in type, and the Select POI view reopens.
        if (launchEventFromOnResume) {
            launchEventFromOnResume = false
            currentEventSelected?.let {
                onCustomEventClicked(null, it)
            } ?: currentCheckInType?.let { onCheckInSelected(null, it) }

        }
    }

    /**
     * Uses a fresh MainScope on each call, which is not among the scopes cancelled in onDestroy.
     */
    private fun sendDeviceInfo() {
        MainScope().launch {
            app.let {
                DeviceInfoRepository(it.preferences).sendPhoneInfo(it.api, it.uniqueID)
            }
        }
    }

    /**
     * Builds the dialog only when none is showing, then shows it if the crash and session rules
     * allow.
     */
    private fun checkForAppRating() {
        if (ratingDialog.isShowing().not()) {
            appRatingScope.launch {
                ratingDialog = RatingDialogFragmentBuilder().threshold(THRESHOLD_4_STARS).build()
                if (shouldShowDialog()) {
                    ratingDialog?.show(supportFragmentManager, "${packageName}_rating_dialog")
                }
            }
        }
    }

    /**
     * Requires the last crash to be over a week old and the rating library's own rule for seven
     * sessions and a 4-star threshold. A timestamp of 0 passes the first test.
     */
    private suspend fun shouldShowDialog(): Boolean {
        val lastCrashTimestamp = withContext(Dispatchers.IO) { app.lastCrashTimestamp }
        if (System.currentTimeMillis() - lastCrashTimestamp > ONE_WEEK &&
                RatingDialogFragment.shouldShow(this, TARGET_7_SESSIONS, THRESHOLD_4_STARS)) {
            return true
        }
        return false
    }

    /**
     * Ratings below the threshold are also sent to Bugsnag with the feedback; every rating is
     * logged to Firebase.
     */
    override fun onRated(rating: Float, thresholdCleared: Boolean, feedback: String?) {
        if (!thresholdCleared) {
            Bugsnag.notify(BadRatingException(feedback))
        }
        reportRatingToFirebase(rating, feedback)
    }

    /**
     * Logs an app_rated event carrying the rating and the optional feedback.
     */
    private fun reportRatingToFirebase(rating: Float, feedback: String? = null) {
        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val bundle = Bundle()
        bundle.putFloat("value", rating)
        bundle.putString("feedback", feedback)
        firebaseAnalytics.logEvent("app_rated", bundle)
    }

    private fun startServices() {
        val ctx = applicationContext as TrackerApp

        ctx.apply {
            // Tracking starts in forced or schedule mode depending on the app's forced-tracking
            // flag.
            TrackingServiceDriver.startForcedOrScheduleService(this@TrackerActivity, isTrackingForced)
            // The location sender starts only when a network is available.
            if (NetworkUtils.isNetworkConnected(this@TrackerActivity)) LocationSenderDriver.startService(this@TrackerActivity)
            // Each pending form job is enqueued once, and its app flag is cleared so later resumes
            // skip it.
            if (needsToSendCompletedFormsFromCompletedJobs) {
                FindCompletedFormsFromCompletedJobs.enqueue(this@TrackerActivity)
                needsToSendCompletedFormsFromCompletedJobs = false
            }
            if (needsToSendOrphanPendingFormsPhotos) {
                checkForOrphanPendingJobs()
            }
        }
    }

    private fun checkForOrphanPendingJobs() {
        MainScope().launch {
            // Pending ids load off the main thread. The flag is reset even when the list is empty,
            // so the lookup is not repeated.
            val orphan = withContext(Dispatchers.Default) { pendingFormIdsInBackground() }
            if (orphan.isNotEmpty()) SendOrphanPendingForms.enqueue(this@TrackerActivity, orphan)
            app.needsToSendOrphanPendingFormsPhotos = false
        }
    }

    private suspend fun pendingFormIdsInBackground(): List<Long> {
        return loadPendingFormIds(this)
    }

    /**
     * Typed access to the application object, used wherever TrackerApp members are needed.
     */
    internal val app: TrackerApp
        get() = application as TrackerApp

    /**
     * Without the jobs-view permission, the widget fades out and nothing is fetched. isForced
     * downloads from the server only when online, and manuallyRequested adds a result toast.
     */
    internal fun jobsCoroutine(isForced: Boolean, manuallyRequested: Boolean = false) {
        var jobsChangedDate: Long = 0L
        val ctx = app
        jobsScope.launch {
            if (!hasJobsViewPermission) {
                hideJobsWidget()
                return@launch
            }
            var dataStale = false
            val db = AppDB.getInstance(ctx)
            // Repositories are built per call from the shared database instance and the app's API.
            val jobsRepository = JobsRepository(db.jobsDao(), db.jobStatusesDao(), db.jobTypesDao(), ctx, ctx.api.jobsRepository, db.retryEntityDao(), DownloadPrefsRepository.fromContext(ctx), db.pendingFormDao())
            val jobStatusesRepository = JobStatusesRepository(db.jobStatusesDao(), ctx.api.jobStatusesRepository, ctx.preferences)

            // Server fetching needs both a connection and isForced. Otherwise the counts below
            // come from local data only.
            if (ctx.isNetworkConnected && isForced) {
                // manuallyRequested always downloads every job
                jobsChangedDate = if (manuallyRequested) 0L else withContext(Dispatchers.IO) { jobsChangedDate(ctx) }

                // A manual request passes 0 so every job downloads; otherwise only jobs changed
                // since the stored date are requested.
                val jobDownload = jobsRepository.fetchJobs(jobsChangedDate)
                // Job types are refreshed only after a successful job download, which also marks
                // the data as changed for the toast.
                if (jobDownload) {
                    jobsRepository.fetchAndStoreJobTypes()
                    dataStale = true
                }
                jobStatusesRepository.fetchJobsStatutes(this@TrackerActivity)
            }

            // Today's range runs from today's date to tomorrow's in the device time zone, both
            // formatted as yyyy-MM-dd.
            val today = LocalDate.now(DateTimeZone.forTimeZone(TimeZone.getDefault()))
            val todayString = today.toString("yyyy-MM-dd")
            val tomorrowString = today.plusDays(1).toString("yyyy-MM-dd")

            val completedJobStatuses = jobStatusesRepository.getCompletedWorkflowJobStatuses()

            // Both counts skip jobs with errors. Completed jobs are those whose status id belongs
            // to a completed workflow status.
            val todayJobs = jobsRepository.countNotCancelledInsidePeriodWithoutErrors(todayString, tomorrowString)
            val todayCompletedJobs = jobsRepository.countCompletedInsidePeriodWithoutErrors(todayString
                                                                                            , tomorrowString, completedJobStatuses.map { it.id.toInt() })

            showJobsWidget(todayJobs, todayCompletedJobs)

            // The result toast appears only for manual refreshes that actually downloaded jobs.
            if (manuallyRequested && dataStale) {
                if (todayJobs > 0) {
                    longToast(R.string.jobs_updated)
                } else {
                    longToast(R.string.no_jobs_assigned_to_you)
                }
            }
        }
    }

    private fun jobsChangedDate(ctx: TrackerApp): Long {
        return DownloadPrefsRepository.fromContext(ctx).jobsChangedDate
    }

    /**
     * Fades the card to 0 alpha without changing visibility; showJobsWidget checks for this alpha
     * to fade it back.
     */
    private fun hideJobsWidget() {
        jobsCardLayout.animate().alpha(0f)
    }

    /**
     * Fades the card back in when it was hidden, points it at today's jobs, and writes the count
     * text and progress.
     */
    private fun showJobsWidget(jobsCount: Int, completedJobsCount: Int) {
        if (jobsCardLayout.alpha == 0F) {
            jobsCardLayout.animate().alpha(1f)
        }

        jobsWidget.setOnClickListener {
            startActivity(JobsActivity.intent(this, JobsActivity.JobsTab.Today))
        }
        // With no jobs today only a short message is shown; the progress bar then has a max of 0.
        if (jobsCount == 0) {
            txtCompletedJobsDescription.text = getString(R.string.no_jobs_for_today)
        } else {
            val completed = getString(R.string.of)
            val today = getString(R.string.completed_plural_lowercase)
            val completedToday = getString(R.string.today_lowercase)

            val readColor = ContextCompat.getColor(this, R.color.job_completed)
            // With 3 completed of 5, the text reads 3 (bold, in the completed color), the
            // R.string.of text, 5 in bold, then the completed_plural_lowercase string and the
            // today_lowercase string in bold.
            val spanString = buildSpannedString {
                color(readColor) {
                    bold {
                        append(completedJobsCount.toString())
                    }
                }
                append(" $completed ")
                bold {
                    append(jobsCount.toString())
                }
                append(" $today ")
                bold {
                    append(completedToday)
                }
            }
            txtCompletedJobsDescription.text = spanString
        }
        // The bar's max is the day's total and its progress the completed count, so 3 of 5 fills
        // three fifths.
        jobsProgress.max = jobsCount
        jobsProgress.progress = completedJobsCount
    }

    /**
     * The dialog cannot be cancelled. Cancel continues to the GPS check, while the settings button
     * opens the permission screen without checking GPS.
     */
    private fun checkLocationSettings() {
        val isBackgroundLocationPerm = PermissionUtils.shouldRequestBackgroundLocationPermission(this)
        if (isBackgroundLocationPerm) {
            val builder =
                AlertDialog.Builder(this)
                    .setTitle(R.string.background_permission_needed_title)
                    .setPositiveButton(R.string.go_to_settings) { d, _ ->
                        IntentUtils.showBackgroundLocationPermissionScreen(this, PERMISSION_REQUEST_BACKGROUND_LOCATION)
                    }
                    .setNegativeButton(R.string.cancel) { _, _ ->
                        checkGpsStatus()
                    }
                    .setCancelable(false)
            // On Android 11 and above the message embeds the system's label for the background
            // option.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val appName = packageManager.backgroundPermissionOptionLabel
                builder.setMessage(Html.fromHtml(
                    getString(R.string.background_permission_message, appName),
                    Html.FROM_HTML_MODE_COMPACT
                ))
            } else {
                builder.setMessage(R.string.background_permission_message_sdk_29)
            }
            builder.show()
        } else {
            checkGpsStatus()
        }
    }

    /**
     * With GPS off, the error banner is shown, a GPS-disabled event is queued with the best recent
     * location, and a non-cancellable prompt offers the location settings.
     */
    private fun checkGpsStatus() {
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            errorMessage.text = resources.getString(R.string.turn_on_gps)
            errorBanner.visibility = View.VISIBLE

            val last = getBestRecentLocation()
            // The event is stamped with the current time, not the time of the location it carries.
            LocationSender.addLocationToQueue(this, ATLocation(this, last).setEvent(ATLocation.RSN_GPS_DISABLED).setTimestamp(System.currentTimeMillis()))
            alert {
                messageResource = R.string.start_gps
                isCancelable = false
                positiveButton(android.R.string.ok) {
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                negativeButton(android.R.string.no) {
                }
            }.show()
        } else {
            errorBanner.visibility = View.GONE
        }
    }

    /**
     * Banner priority: a working status outside the schedule comes first, then forced tracking,
     * then plain out-of-schedule, and otherwise the banner is hidden.
     */
    private fun bindForcedTrackingLayout() {
        val ctx = applicationContext as TrackerApp
        isInSchedule = ctx.getTrackingSchedule().isInSchedule(System.currentTimeMillis())
        val prefs = ctx.getPrefs()
        // Applies only to users who manage their own status, outside the schedule, with a status
        // marked working (1).
        if (prefs.modifyOwnTrackerUserStatus && isInSchedule.not() && userStatusRecord?.working == 1) {
            forcedTrackingShadow.visibility = View.VISIBLE
            txtForcedTrackingBanner.visibility = View.VISIBLE
            txtForcedTrackingBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_alpha))
            txtForcedTrackingBanner.setText(R.string.after_hours_tracking_enabled)
            txtForcedTrackingBanner.setOnClickListener {
                showWorkingUserStatusTrackingDialog(userStatusRecord!!)
            }
        } else {
            // Forced tracking shows the same yellow banner, but a tap leads to settings instead of
            // the status picker.
            if (ctx.isTrackingForced) {
                forcedTrackingShadow.visibility = View.VISIBLE
                txtForcedTrackingBanner.visibility = View.VISIBLE
                txtForcedTrackingBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.yellow_alpha))
                txtForcedTrackingBanner.setText(R.string.after_hours_tracking_enabled)
                txtForcedTrackingBanner.setOnClickListener {
                    showForcedTrackingDialog()
                }
            } else if (!isInSchedule) {
                forcedTrackingShadow.visibility = View.VISIBLE
                txtForcedTrackingBanner.visibility = View.VISIBLE
                txtForcedTrackingBanner.setBackgroundColor(ContextCompat.getColor(this, R.color.gray_alpha_2))
                txtForcedTrackingBanner.setText(R.string.out_of_tracking_schedule)
                txtForcedTrackingBanner.setOnClickListener {
                    if (prefs.modifyOwnTrackerUserStatus) {
                        showOutOfScheduleDialog()
                    } else {
                        showLegacyOutOfScheduleDialog()
                    }
                }
            } else {
                // INVISIBLE keeps the banner's height, which setMapPadding reads for the map's top
                // padding.
                forcedTrackingShadow.visibility = View.GONE
                txtForcedTrackingBanner.visibility = View.INVISIBLE
                txtForcedTrackingBanner.setOnClickListener(null)
            }
        }
    }

    /**
     * Explains that tracking continues under the named status and offers the status picker.
     */
    private fun showWorkingUserStatusTrackingDialog(userStatus: UserStatusRecord) {
        AlertDialog.Builder(this)
            .setTitle(R.string.still_tracked)
            .setMessage(getString(R.string.after_hours_tracking_message3, userStatus.name))
            .setNegativeButton(R.string.keep_status, null)
            .setPositiveButton(R.string.change_status) { d, _ -> openUserStatusPicker() }.show()
    }

    /**
     * Sends the user to settings under REQUEST_SETTINGS, so the result is handled in
     * onActivityResult.
     */
    private fun showForcedTrackingDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.after_hours_tracking)
            .setMessage(R.string.after_hours_tracking_message)
            .setPositiveButton(R.string.go_to_settings) { dialog, which ->
                startActivityForResult(Intent(this, SettingsActivity::class.java), REQUEST_SETTINGS)
            }
            .setNegativeButton(R.string.cancel, null).show()
    }

    private fun showOutOfScheduleDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.out_of_tracking_schedule)
            .setMessage(getString(R.string.after_hours_tracking_message2))
            .setNegativeButton(R.string.keep_status, null)
            .setPositiveButton(R.string.change_status) { d, _ -> openUserStatusPicker() }.show()
    }

    /**
     * Shows the time-indexed tracking schedule for users who cannot change their own status.
     */
    private fun showLegacyOutOfScheduleDialog() {
        val ctx = applicationContext as TrackerApp
        val sched = ctx.getTrackingSchedule().timeIndexedSchedule()
        ScheduleDialog
                .create(
                        this,
                        sched,
                        R.string.out_of_tracking_schedule,
                        R.string.your_tracking_schedule_is,
                        R.string.after_hours_tracking_message2_legacy,
                        true
                ).show()
    }

    /**
     * Undoes the receiver and listener registrations from onResume. Unregistering a receiver that
     * is not registered throws, so the two methods must stay paired.
     */
    public override fun onPause() {
        mapView.onPause()
        unregisterReceiver(serverChangedReceiver)
        unregisterReceiver(routeChangeReceiver)
        unregisterReceiver(networkStateReceiver)
        unregisterReceiver(jobFromNotificationReceiver)

        val ctx = application as TrackerApp
        ctx.preferences.unregisterOnSharedPreferenceChangeListener(prefsListener)
        super.onPause()
    }

    override fun onStart() {
        super.onStart()

        mapView.onStart()
        registerReceiver(providerEnabledReceiver, IntentFilter("com.obvobex.info.androidtracker.provider_enabled_action"))
        val app = applicationContext as TrackerApp

        // OneSignal registration is posted only while there is no player id.
        if (isOneSignalRegistered(app).not()) {
            handler.post(registerForNotificationsRunnable)
        }
    }

    private fun isOneSignalRegistered(app: TrackerApp) = app.oneSignalPlayerId != null

    override fun onStop() {
        mapView.onStop()
        appRatingScope.cancel()
        // Paired with the registration in onStart.
        unregisterReceiver(providerEnabledReceiver)
        handler.removeCallbacks(registerForNotificationsRunnable)
        super.onStop()
    }

    /**
     * Cancels the per-feature jobs and scopes so coroutines still running cannot touch views after
     * destruction.
     */
    override fun onDestroy() {
        toolbarScope.cancel()
        poisTask.cancel()
        logoutTask.cancel()
        singlePoiTask.cancel()
        downloadRouteTask.cancel()
        jobsTask.cancel()
        prefsScope.cancel()
        versionScope.cancel()
        dismissSelectPoiViewScope.cancel()
        mapView.onDestroy()
        super.onDestroy()
    }

    /*  region Map */
    private fun setUpMapIfNeeded() {
        if (mMap == null) {
            mapView.getMapAsync(this)
        }
    }

    /**
     * Routes each request code to its follow-up. Unknown codes fall through to super, which is
     * always called last.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_NEW_POI -> loadPoisToMap()
            REQUEST_NEW_POI_FROM_EVENT -> {
                // Creating a new poi from event should show the add/edit event activity.
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("onActivityResult REQUEST_NEW_POI_FROM_EVENT")
                    // The editor returns the new POI and its optional group as parcelable extras.
                    val createdPoi = data?.extras?.getParcelable<info.obvobex.lib.pois.models.Poi>("extra_poi")
                    val createdPoiGroup = data?.extras?.getParcelable<PoiGroup>("extra_poi_group")

                    if (createdPoi != null) {
                        checkIfPoiContainsCurrentLocationAndLaunchEvent(createdPoi, createdPoiGroup)
                    }
                }
            }
            // The summary dialog appears only when the event screen returned both a place name and
            // an event name.
            REQUEST_CHECK_IN -> {
                if (resultCode == Activity.RESULT_OK) {
                    data?.let {
                        val poiName = it.getStringExtra("result_extra_place_name")
                        // Missing extras fall back to event id -1, the current time, coordinates
                        // 0.0 and a GUID of N/A.
                        val eventId = it.getIntExtra("result_extra_event_id", -1)
                        val eventName = it.getStringExtra("result_extra_event_name")
                        val timestamp = it.getLongExtra("result_extra_timestamp", System.currentTimeMillis())
                        val latitude = it.getDoubleExtra("result_extra_latitude", 0.0)
                        val longitude = it.getDoubleExtra("result_extra_longitude", 0.0)
                        val eventGUID = it.getStringExtra("result_extra_event_GUID") ?: "N/A"
                        val checkInType: CheckIn.Type? = it.getSerializableExtra("result_extra_checkin_type") as CheckIn.Type?
                        if (poiName != null && eventName != null) {
                            showSuccessfulEventDialog(poiName, eventId, eventName, timestamp, latitude, longitude, eventGUID, checkInType
                                                      ?: CheckIn.Type.NONE, isAutoTimeEnabled = AutoTimeReceiver.isAutoDateTimeSettingsEnabled(this))
                        }
                    }
                }
            }
            // The sheet is always refreshed. A chosen route point replaces any tapped-marker
            // selection and geofence before the camera moves.
            REQUEST_ROUTE -> {
                populateRouteUI()
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val routePoint = data.getParcelableExtra<RoutePoint>("com.obvobex.info.androidtracker.reference_point")
                    showingSelectedMarker = false
                    lastMakerSelected = null
                    myLocationLocked = false
                    currentDrawableGeofence?.removeFromMap()
                    currentDrawableGeofence = null
                    if (routePoint != null) {
                        poiMarkersOverlay.setSelectedPoi(routePoint.id)
                        val currentCamera = mMap?.cameraPosition
                        // The current zoom is kept when a camera position exists; otherwise it
                        // falls back to 17.
                        var cameraZoom = 17f
                        if (mMap != null && currentCamera != null) {
                            cameraZoom = currentCamera.zoom
                        }
                        mMap?.animateCamera(LatLng(routePoint.latitude, routePoint.longitude), cameraZoom)
                    }
                }
            }
            // Markers reload only when the POI screen reports an edit.
            REQUEST_POI -> {
                if (resultCode == PoiActivity.RESULT_POI_EDITED) {
                    loadPoisToMap()
                }
            }
            REQUEST_SETTINGS -> {
                // A map type change is applied to the live map without reloading POIs.
                if (resultCode == RESULT_SETTINGS_MAP_CHANGED) {
                    val mapType = (applicationContext as TrackerApp).getMapType()
                    mMap?.setMapType(mapType.toMapKitType())
                } else if (resultCode == RESULT_SETTINGS_CLOSE_SESSION) {
                    // Closing the session clears the task and starts the not-logged-in screen,
                    // then finishes this one.
                    val intent = intentFor<NotLoggedInActivity>()
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    startActivity(intent)
                    finish()
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Does nothing without a known location. Inside the POI's range, the event starts right away.
     */
    private fun checkIfPoiContainsCurrentLocationAndLaunchEvent(poi: info.obvobex.lib.pois.models.Poi, poiGroup: PoiGroup?) {
        val lastKnownLoc = getLastKnownLocation()
        if (lastKnownLoc != null) {
            val latLng = LatLng(lastKnownLoc.latitude, lastKnownLoc.longitude)

            if (PoiUtils.isInRangeOfPoi(latLng, poi)) {
                onPoiSelected(null, poi, poiGroup, lastKnownLoc)
            } else if (currentEventSelected != null || currentCheckInType != null) {
                launchEventFromOnResume = true
                longToast(R.string.poi_outside_of_range)
            }
        }
    }

    /**
     * Looks up the event reason off the main thread, then builds and shows a summary dialog with
     * icon, title, place, time, coordinates and GUID.
     */
    private fun showSuccessfulEventDialog(poiName: String?, eventId: Int, eventName: String, timestamp: Long, latitude: Double, longitude: Double, eventGUID: String, checkInType: CheckIn.Type, isAutoTimeEnabled: Boolean) {
        lifecycleScope.launch {
            val eventReason = withContext(Dispatchers.IO) { eventReasonInBackground(eventId) }
            val view = View.inflate(this@TrackerActivity, R.layout.check_in_successful, null)

            // A known custom reason supplies its own color and icon; otherwise both come from the
            // check-in type.
            if (eventReason != null) {
                val color = eventReason.iconColor.parseColor(this@TrackerActivity)
                // The circle behind the icon uses the same color at alpha 25 of 255, a faint tint.
                val alphaColor = Color.argb(25, Color.red(color), Color.green(color), Color.blue(color))
                view.findViewById<View>(R.id.circleBackground).backgroundTintList = ColorStateList.valueOf(alphaColor)
                view.findViewById<AppCompatImageView>(R.id.imgIcon).imageTintList = ColorStateList.valueOf(color)
                view.findViewById<AppCompatImageView>(R.id.imgIcon).setImageResource(eventReason.iconId.toCustomEventReasonIconRes())
            } else {
                val iconColor = when (checkInType) {
                    CheckIn.Type.EFFECTIVE -> R.color.green
                    CheckIn.Type.NOT_EFFECTIVE -> R.color.red
                    CheckIn.Type.NONE -> R.color.dark_gray_text
                }

                val color = ContextCompat.getColor(this@TrackerActivity, iconColor)
                val alphaColor = Color.argb(25, Color.red(color), Color.green(color), Color.blue(color))
                view.findViewById<View>(R.id.circleBackground).backgroundTintList = ColorStateList.valueOf(alphaColor)
                view.findViewById<AppCompatImageView>(R.id.imgIcon).imageTintList = ColorStateList.valueOf(color)
                val icon = when (checkInType) {
                    CheckIn.Type.EFFECTIVE -> R.drawable.ic_custom_event_thumb_up_24dp
                    CheckIn.Type.NOT_EFFECTIVE -> R.drawable.ic_custom_event_thumb_down_24dp
                    CheckIn.Type.NONE -> R.drawable.ic_stsa_black_24dp
                }
                view.findViewById<AppCompatImageView>(R.id.imgIcon).setImageResource(icon)
            }

            val eventNameUpperCase = eventName.uppercase(Locale.getDefault())
            view.findViewById<TextView>(R.id.txtTitle).text = eventNameUpperCase

            val darkGrayText = ContextCompat.getColor(this@TrackerActivity, R.color.v3_darkgray)
            // The message joins the event name, then either the completed-at text and the place
            // name, or the completed text when there is no place, then the successfully text.
            view.findViewById<TextView>(R.id.txtSuccessMessage).text = SpannableTextUtils.color(Color.BLACK, eventName)
            view.findViewById<TextView>(R.id.txtSuccessMessage).append(" ")
            if (poiName != null) {
                view.findViewById<TextView>(R.id.txtSuccessMessage).append(SpannableTextUtils.color(darkGrayText, getString(R.string.completed_at)))
                view.findViewById<TextView>(R.id.txtSuccessMessage).append(" ")
                view.findViewById<TextView>(R.id.txtSuccessMessage).append(SpannableTextUtils.color(Color.BLACK, poiName))
            } else {
                view.findViewById<TextView>(R.id.txtSuccessMessage).append(SpannableTextUtils.color(darkGrayText, getString(R.string.completed_m_lower)))
            }
            view.findViewById<TextView>(R.id.txtSuccessMessage).append(" ")
            view.findViewById<TextView>(R.id.txtSuccessMessage).append(SpannableTextUtils.color(darkGrayText, getString(R.string.successfully)))

            view.findViewById<AppCompatTextView>(R.id.txtDateAndTime).text = SimpleDateFormat("dd/MMMM/yyyy \u2022 HH:mm", Locale.getDefault()).format(Date(timestamp))
            // The date and its icon turn red when automatic date and time is off, since the
            // timestamp then comes from a user-set clock.
            view.findViewById<AppCompatTextView>(R.id.txtDateAndTime).textColorResource = if (isAutoTimeEnabled) R.color.gray_text_3 else R.color.reporting_red

            view.findViewById<AppCompatImageView>(R.id.appCompatImageView2).imageTintList =
                ColorStateList.valueOf(ContextCompat.getColor(this@TrackerActivity, if (isAutoTimeEnabled) R.color.gray_text_3 else R.color.reporting_red))

            view.findViewById<AppCompatTextView>(R.id.txtLatLng).text = LatLng(latitude, longitude).toLatLngString()
            view.findViewById<AppCompatTextView>(R.id.txtGUID).text = eventGUID

            // The OK button inside the custom view dismisses the dialog, because the dialog
            // defines no buttons of its own.
            val checkinSuccessDialog = AlertDialog
                    .Builder(this@TrackerActivity)
                    .setView(view)
                    .create()

            view.findViewById<Button>(R.id.btnOK).setOnClickListener {
                checkinSuccessDialog.dismiss()
            }

            checkinSuccessDialog.show()
        }
    }

    private suspend fun eventReasonInBackground(eventId: Int): CustomEventReasonEntity? {
        return loadEventReason(eventId)
    }

    override fun onOverlayReady(drawableMapOverlay: DrawableMapOverlay) {
        /*
         * Callback invoked when an overlay has finished loading its places and is ready to be drawn on the map.
         */
        if (drawableMapOverlay is RPOverlay) {
            // New POI markers are drawn before the old ones are removed, so the map never goes
            // empty during a reload.
            drawableMapOverlay.draw(mMap)
            poiMarkersOverlay.removeOldFromMap()
            // If the overlay holds a selected marker, its tap is replayed so the info window and
            // geofence come back after a reload.
            val rpMarker = poiMarkersOverlay.selectedMarker()
            if (rpMarker != null) {
                rpMarker.marker.showInfoWindow()
                onMarkerClick(rpMarker.marker)
            } else {
                showBalloonIfItIsCorrect()
            }
        } else if (drawableMapOverlay is DrawableGeofence) {
            currentDrawableGeofence?.removeFromMap()
            drawableMapOverlay.draw(mMap)
            showBalloonIfItIsCorrect()
        }
    }

    /**
     * The balloon reopens only for a POI marker that is still selected.
     */
    private fun showBalloonIfItIsCorrect() {
        if (showingSelectedMarker && (lastMakerSelected?.tag is Poi)) {
            lastMakerSelected?.showInfoWindow()
        }
    }

    /**
     * Requires the POI-access preference, a ready map and a projection. Markers outside the
     * visible region are dropped before the new load.
     */
    private fun loadPoisToMap() {
        val ctx = application as TrackerApp

        if (ctx.getPrefs().isRefPointsAccess) {
            CoroutineScope(Dispatchers.Main + poisTask).launch {
                val map = mMap ?: return@launch
                val projection = map.projection ?: return@launch

                // With no visible bounds, nothing is pruned and the loader receives null bounds.
                val visibleBounds = projection.visibleRegion.visibleRegionBounds
                if (visibleBounds != null) {
                    poiMarkersOverlay.removePoisOutside(visibleBounds)
                }

                val pois = withContext(Dispatchers.IO) {
                    poisInBackground(ctx, visibleBounds)
                }

                // The selected id is set before the overlay is rebuilt, so the selected marker can
                // be found in onOverlayReady.
                pois?.let {
                    poiMarkersOverlay.setSelectedPoi(currentPoiSelected?.localId)
                    poiMarkersOverlay.createOverlay(it, this@TrackerActivity)
                }
            }
        }
    }

    private suspend fun poisInBackground(ctx: TrackerApp, latLngBounds: LatLngBounds?): List<Poi>? {
        return loadPoisInsideBounds(latLngBounds, ctx)
    }

    /**
     * Tapping a POI marker removes the previous POI's geofence, records the selection and starts
     * loading the new geofence.
     */
    override fun onMarkerClick(marker: CommonMarker): Boolean {
        if (lastMakerSelected?.tag is Poi) {
            currentDrawableGeofence?.removeFromMap()
        }

        lastMakerSelected = marker
        showingSelectedMarker = true
        val rpc: Any? = marker.tag
        val poi: Poi
        if (rpc is Poi) {
            poi = rpc
            currentPoiSelected = poi
            poiMarkersOverlay.setSelectedPoi(poi.localId)
            loadSinglePoi(rpc)

            // Returns true only for POI markers; for other markers it returns false, leaving the
            // tap to the map library's own handling.
            return true
        }

        return false
    }

    /**
     * The POI is resolved on IO, and the geofence is built back on the main thread.
     */
    private fun loadSinglePoi(poi: Poi) {
        singlePoiScope.launch {
            val singlePoi =
                    withContext(Dispatchers.IO) { singlePoiInBackground(poi) }
            createDrawableGeofence(singlePoi)
        }
    }

    private suspend fun singlePoiInBackground(poi: Poi): Poi? {
        return resolveSinglePoi(this, poi)
    }

    /**
     * A null POI keeps the current geofence. Otherwise the old one is removed and the new one
     * computes, reporting back through onOverlayReady.
     */
    private fun createDrawableGeofence(poi: Poi?) {
        if (poi != null) {
            val ctx = applicationContext as TrackerApp
            currentDrawableGeofence?.removeFromMap()
            val drawableGeofence = DrawableGeofence(ctx, handler, poi)
            drawableGeofence.compute(this)
            currentDrawableGeofence = drawableGeofence
        }
    }

    /**
     * Opens the POI screen for POI markers only; an edit there comes back as REQUEST_POI and
     * reloads markers.
     */
    override fun onInfoWindowClick(rpMarker: CommonMarker) {
        if (rpMarker.tag != null && rpMarker.tag is Poi) {
            val poi = rpMarker.tag as Poi
            val intent = Intent(this, PoiActivity::class.java)
            intent.putExtra("com.obvobex.info.androidtracker.reference_point", poi)
            startActivityForResult(intent, REQUEST_POI)
        }
    }

    /**
     * A tap on empty map clears every selection field, the geofence and the overlay's selected id.
     */
    override fun onMapClick(point: LatLng) {
        showingSelectedMarker = false
        lastMakerSelected = null
        currentPoiSelected = null
        currentDrawableGeofence?.removeFromMap()
        currentDrawableGeofence = null
        poiMarkersOverlay.setSelectedPoi(null)
    }

    /**
     * Stores the map, applies the saved map type and wires every listener to this activity before
     * the first POI load.
     */
    override fun onMapReady(map: Maps) {
        mMap = map
        map.setZoomControlsEnabled(false)
        map.setRotateGesturesEnabled(false)
        map.setMapType(app.getMapType().toMapKitType())
        // Each time the camera stops moving, POIs load for the newly visible bounds.
        map.setOnCameraIdleListener { loadPoisToMap() }
        map.setOnMarkerClickListener(this)
        map.setOnMapClickListener(this)
        map.setOnMapLoadedCallback(this)
        map.setOnInfoWindowClickListener(this)
        map.setInfoWindowAdapter(TrackerInfoWindow(this))

        // The my-location layer is enabled only with fine location permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true)
            map.setMyLocationButtonEnabled(true)
        }

        // lastLocation may finish the activity and return the fallback point when permissions are
        // missing.
        map.moveCamera(lastLocation(), 17f)
        // Any my-location update hides the obtaining-location banner.
        map.setOnMyLocationChangeListener { location ->
            locationBanner.visibility = View.GONE
        }

        setMapPadding(map)

        loadPoisToMap()
    }

    /**
     * The padding is applied again once the map has loaded, reading the banner height at that
     * point.
     */
    override fun onMapLoaded() {
        setMapPadding(mMap)
    }

    /**
     * Top padding equals the banner's height so map controls are not covered; an INVISIBLE banner
     * still counts.
     */
    private fun setMapPadding(map: Maps?) {
        val forcedTrackingHeight = txtForcedTrackingBanner.height
        map?.setPadding(0, forcedTrackingHeight, 0, 0)
    }

    /**
     * Missing location permission sends the user back to SplashActivity and returns the fallback
     * point.
     */
    private fun lastLocation(): LatLng {
        val permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
        val permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
        if (permission1 != PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
            return HOME_LOCATION
        }

        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The best provider is picked with empty criteria, enabled or not, and its last fix is
        // compared with the app's stored location.
        val provider = locationManager.getBestProvider(Criteria(), false)
        val gpsLocation = if (provider != null) locationManager.getLastKnownLocation(provider) else null

        val location = (applicationContext as TrackerApp).getLastLocation()
        return if (location == null) {
            if (gpsLocation != null) LatLng(gpsLocation.latitude, gpsLocation.longitude) else HOME_LOCATION
        } else if (gpsLocation == null) {
            LatLng(location.latitude, location.longitude)
        } else {
            // The provider's fix wins only if it is more than 30 s newer. For example, times
            // 100,000 and 60,000 differ by 40,000 ms and pick the provider; a 20,000 ms gap keeps
            // the stored location.
            if (gpsLocation.time - location.time > THIRTY_SECONDS) {
                LatLng(gpsLocation.latitude, gpsLocation.longitude)
            } else {
                LatLng(location.latitude, location.longitude)
            }
        }
    }
    /*  endregion Map */

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            // Any single grant, fine or coarse, is enough to retry initGPS. An empty result from a
            // cancelled request counts as a denial and returns to the splash screen.
            PERMISSION_REQUEST_LOCATION ->
                if (grantResults.isNotEmpty()
                        && grantResults.any { it == PackageManager.PERMISSION_GRANTED }) {
                    initGPS()
                } else {
                    val intent = Intent(this, SplashActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intent)
                    finish()
                }
        }
    }

    companion object {

        /**
         * Result codes the settings screen returns under REQUEST_SETTINGS.
         */
        const val RESULT_SETTINGS_MAP_CHANGED = 2
        const val RESULT_SETTINGS_CLOSE_SESSION = 3
        const val PANIC_DIALOG_SECONDS = 10
        /**
         * Key under which the map view's nested state bundle is saved.
         */
        private const val MAPVIEW_BUNDLE_KEY = "MapViewBundleKey"
        /**
         * Request codes must stay distinct, because onActivityResult chooses its branch by code
         * alone.
         */
        private const val REQUEST_CHECK_IN = 7
        private const val REQUEST_SETTINGS = 8
        private const val REQUEST_ROUTE = 9
        private const val REQUEST_POI = 10
        private const val REQUEST_NEW_POI = 11
        private const val REQUEST_NEW_POI_FROM_EVENT = 12
        /**
         * Request codes for the permission dialogs; only the location code is handled in
         * onRequestPermissionsResult.
         */
        private const val PERMISSION_REQUEST_LOCATION = 3
        private const val PERMISSION_REQUEST_BACKGROUND_LOCATION = 1
        private const val KEY_CURRENT_EVENT_SELECTED = "key_current_event_selected"
        private const val KEY_CURRENT_CHECK_IN_TYPE = "key_current_check_in_type"
        /**
         * Used by lastLocation: the provider's fix must be newer than the stored one by more than
         * this many milliseconds.
         */
        private const val THIRTY_SECONDS = 30_000L
        /**
         * Fallback camera target used when no location is available.
         */
        val HOME_LOCATION = LatLng(14.641875, -90.513662)
        private const val THRESHOLD_4_STARS = 4.0f
        /**
         * 86,400,000 ms per day times 7, which is 604,800,000 ms.
         */
        private const val ONE_WEEK = 86_400_000L * 7
        private const val TARGET_7_SESSIONS = 7 // considering 1 session a day
        /**
         * Minimum age of the POI change date before onResume runs an incremental download.
         */
        private const val ONE_MINUTE = 60_000L
    }
}
