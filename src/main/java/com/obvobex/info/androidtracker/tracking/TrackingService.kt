/*
 * Runs a foreground location service that turns Kalman-filtered fixes into queued uploads and
 * decides which fixes are worth keeping. Each fix from the provider is logged, added to a
 * two-minute window that drives the shared moving flag, and compared with the last queued fix;
 * only a better one is stored, queued with LocationSender and checked against the POIs of the
 * current route. Lifecycle events and still-stopped pings are queued with the best recent location
 * instead of a filtered fix. The companion flags `running` and `moving` carry state from the live
 * service to static callers. The extension functions below rank a new fix against an old one by
 * time, accuracy and distance.
 */
package com.obvobex.info.androidtracker.tracking

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.tracking.ActivityRecognizer.ActivityRecognitionResult
import com.obvobex.info.androidtracker.tracking.kalman.KalmanLocationProvider
import com.obvobex.info.androidtracker.tracking.log.ATLog
import com.obvobex.info.androidtracker.utils.MapUtils

import info.obvobex.locationrepository.PlainLocation
import info.obvobex.locationrepository.toPlainLocation

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.jetbrains.anko.locationManager

/**
 * Foreground service that captures the device's locations while tracking is on (started and
 * stopped by [TrackingServiceDriver]). Each Kalman-filtered fix is checked for mock providers,
 * movement and route POIs, kept as the last location and queued for [LocationSender] when it is
 * better than the last one queued.
 */
class TrackingService : Service(), KalmanLocationProvider.LocationListener {
    /**
     * Cancelled in onDestroy, so POI checks still running when the service stops are dropped.
     */
    private val scope = MainScope()
    /**
     * Stays null when fine location permission is missing, so no fixes arrive and `close()` is
     * skipped on destroy.
     */
    private var provider: KalmanLocationProvider? = null
    /**
     * Sliding window of raw fixes for activity recognition, trimmed on each new fix to those at
     * most two minutes older than it.
     */
    private val recentLocations = mutableListOf<PlainLocation>()
    /**
     * Baseline for isBetterLocation, seeded in onCreate from the persisted last location so a
     * restart does not treat its first fix as the first ever.
     */
    private var lastQueued: ATLocation? = null

    /** Connectivity changes reach only receivers registered at run time (API 24+). */
    private val networkStateReceiver = NetworkStateReceiver()
    /**
     * Rebroadcasts the GPS enabled state each time the system reports a provider change.
     */
    private val providersChangedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) = sendProviderEnabled()
    }

    /**
     * Started, not bound, so there is no binder.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Called first because a service started with startForegroundService must enter the
        // foreground promptly or the system stops it.
        startForeground(NOTIFICATION_ID, buildNotification())
        running = true
        val app = applicationContext as TrackerApp
        // Read before any fix can arrive, so the first comparison in onLocationChanged uses the
        // stored location.
        lastQueued = app.lastLocationRepository.getLastLocation()
        queueEvent(ATLocation.RSN_TRACKER_SERVICE_STARTED)
        registerReceiver(providersChangedReceiver, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION))
        NetworkStateReceiver.sendInitialExec(this)
        registerReceiver(networkStateReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        // Sends the current GPS state once at start, since the providers-changed broadcast fires
        // only on later changes.
        sendProviderEnabled()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The schedule's interval is in minutes.
            val interval = (app.getTrackingSchedule().interval * ONE_MINUTE).toLong()
            // Example: a schedule interval of 5 gives 300000 ms as the minimum time between fixes.
            provider = KalmanLocationProvider(locationManager, minTimeFilter = interval, clientLocationListener = this)
        } else {
            // The service keeps running in the foreground and still queues its start and stop
            // events, but no fix ever reaches onLocationChanged.
            Log.e("LOCATION-TRACKER No location permission, no location is tracked")
        }
    }

    /**
     * If the system kills the process, it recreates the service with a null intent, and onCreate
     * runs its setup again.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int = START_STICKY

    override fun onDestroy() {
        // Closing the provider first stops new fixes from arriving while the receivers and scope
        // are torn down.
        provider?.close()
        unregisterReceiver(providersChangedReceiver)
        unregisterReceiver(networkStateReceiver)
        scope.cancel()
        // The stop event is queued after cleanup and uses getBestRecentLocation, not the last
        // filtered fix.
        queueEvent(ATLocation.RSN_TRACKER_SERVICE_STOPPED)
        running = false
        super.onDestroy()
    }

    /**
     * Called by KalmanLocationProvider for each filtered fix. The order matters: activity
     * recognition sees every fix, while storing, queueing and POI checks happen only for fixes
     * that beat lastQueued.
     */
    override fun onLocationChanged(location: PlainLocation) {
        logInputLocations(listOf(location))
        val app = applicationContext as TrackerApp
        val atLocation = ATLocation(this, location)
        // The warning is sent again for every fix while mock locations are enabled.
        if (app.mockLocationsEnabled) {
            app.sendMockLocationWarning()
        }

        recentLocations.add(location)
        // Relative to the new fix's time: with a new fix at 300000 ms, an entry at 150000 (150000
        // older) is removed and one at 200000 (100000 older) stays. The new fix itself is 0 older
        // and is always kept.
        recentLocations.removeAll { location.timestamp - it.timestamp > 2 * ONE_MINUTE }
        // The previous moving state is passed in so the recognizer can report a transition rather
        // than only a state.
        val activity = ActivityRecognizer.recognizeActivityTransition(recentLocations, moving, STOP_DISTANCE)
        // Written to the companion so checkIfNotMovingToSendStillStoppedLocation can skip
        // still-stopped pings while the device moves.
        moving = activity == ActivityRecognitionResult.MOVING || activity == ActivityRecognitionResult.TRANSITION_TO_MOVING
        if (activity == ActivityRecognitionResult.TRANSITION_TO_MOVING) {
            MovingUserStatusNotificationService.sendStartedMovingNotification(this)
        }

        // Uses the ATLocation overload, which passes a 60000 ms significantly-newer delta rather
        // than the 900000 default of the PlainLocation version.
        if (atLocation.isBetterLocation(lastQueued)) {
            lastQueued = atLocation
            app.lastLocationRepository.setLastLocation(atLocation)
            LocationSender.addLocationToQueue(this, atLocation, doNotChangeTime = true)
            // Runs only for accepted fixes, so route POIs are checked at most once per queued fix.
            checkRoutePoints(app, location)
        }
    }

    /** Notifies when the location is inside a POI of the current route. */
    private fun checkRoutePoints(app: TrackerApp, location: PlainLocation) {
        // No current route means there is nothing to check.
        val route = app.currentVehicleRoute ?: return
        val latLng = LatLng(location.latitude, location.longitude)
        // A new PoiModule is built for each accepted fix.
        val poiRepository = PoiModule(this).poiRepository
        // This method does not record which points were already notified, so each accepted fix
        // inside a POI geofence notifies again.
        scope.launch {
            for (point in route.route.points) {
                // Points whose POI cannot be found are skipped, not treated as errors.
                val poi = poiRepository.getPoi(null, point.id) ?: continue
                if (MapUtils.isInsideGeofence(latLng, poi)) {
                    RouteNotification.sendInsideRoutePointNotification(this@TrackingService, point.id, point.name)
                }
            }
        }
    }

    /**
     * Tags the best recent location with a lifecycle event code and queues it.
     */
    private fun queueEvent(event: Int) {
        LocationSender.addLocationToQueue(this, ATLocation(this, getBestRecentLocation()).setEvent(event))
    }

    /**
     * The broadcast is limited to this app's package, and its extra reports only the GPS provider,
     * not the network provider.
     */
    private fun sendProviderEnabled() {
        sendBroadcast(
            Intent(TrackerApp.PROVIDER_ENABLED_ACTION).setPackage(packageName)
                .putExtra(TrackerApp.PROVIDER_EXTRA, locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        )
    }

    /**
     * On API 26+ the channel is created before the notification is built; creating it again with
     * the same id on later starts does not add a second channel.
     */
    private fun buildNotification() = NotificationCompat.Builder(this, CHANNEL_ID)
        .also {
            // Low importance keeps the ongoing tracking notification silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                (getSystemService(NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    NotificationChannel(CHANNEL_ID, getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW)
                )
            }
        }
        .setSmallIcon(R.drawable.ic_stat_onesignal_default)
        .setContentTitle(getString(R.string.event_tracking_service_started))
        .setOngoing(true)
        .build()

    companion object {
        private const val CHANNEL_ID = "tracking_service_channel"
        private const val NOTIFICATION_ID = 125
        // Milliseconds; also the divisor behind the per-minute accuracy allowance in
        // isBetterLocation.
        private const val ONE_MINUTE = 60000L
        /** Metres within which recent fixes count as not moving (as in LocationFilter). */
        private const val STOP_DISTANCE = 50f
        /** Time without a queued fix after which a still-stopped fix is sent (the ping period). */
        private const val STILL_STOPPED_TIME = 15 * ONE_MINUTE

        // Volatile because static callers read these flags from outside the service's own
        // callbacks; they reflect only this process.
        @Volatile
        private var running = false
        @Volatile
        private var moving = false

        // Uses startForegroundService on API 26+, which is why onCreate calls startForeground at
        // once.
        fun startServiceImmediately(context: Context) {
            ContextCompat.startForegroundService(context, Intent(context, TrackingService::class.java))
        }

        fun stopService(context: Context) {
            context.stopService(Intent(context, TrackingService::class.java))
        }

        // The context is not used; the result is the flag set in onCreate and cleared in
        // onDestroy.
        fun isRunning(context: Context): Boolean = running

        /**
         * Queues a still-stopped fix when the device is not moving and nothing was queued for
         * STILL_STOPPED_TIME, so the server sees the device is still there.
         */
        fun checkIfNotMovingToSendStillStoppedLocation(context: Context) {
            // Uses the stored last location's `time`, which is updated only when a fix is accepted
            // in onLocationChanged.
            val last = (context.applicationContext as TrackerApp).lastLocationRepository.getLastLocation()
            // Example: a last location at time 0 and a current time of 900000 ms gives exactly
            // STILL_STOPPED_TIME, so a ping is queued. With no stored location, a ping is queued
            // whenever the device is not moving.
            if (!moving && (last == null || System.currentTimeMillis() - last.time >= STILL_STOPPED_TIME)) {
                val location = ATLocation(context, context.getBestRecentLocation()).setEvent(ATLocation.RSN_STILL_STOPPED)
                LocationSender.addLocationToQueue(context, location)
            }
        }
    }
}

/**
 * Compares the wrapped plain locations, with a 60000 ms default for the significantly-newer delta.
 */
fun ATLocation.isBetterLocation(
    lastLocationSent: ATLocation?,
    significantlyNewerDelta: Long = 60000L
) = plainLocation.isBetterLocation(lastLocationSent?.plainLocation, significantlyNewerDelta)

/**
 * Same wrapper as above, but for the variant without the long-distance acceptance branch.
 */
fun ATLocation.isBetterLocationNew(
    lastLocationSent: ATLocation?,
    significantlyNewerDelta: Long = 60000L
) = plainLocation.isBetterLocationNew(lastLocationSent?.plainLocation, significantlyNewerDelta)

/**
 * Determines whether one Location reading is better than the current Location fix
 *
 * @param lastLocationSent The current Location fix, to which we want to compare the new one
 */
fun Location.isBetterLocation(
    lastLocationSent: Location?,
    significantlyNewerDelta: Long = 60000L
): Boolean {
    // Converts both Android Location objects and passes the delta through explicitly, so the 60000
    // ms default here replaces the PlainLocation default.
    return this.toPlainLocation().isBetterLocation(lastLocationSent?.toPlainLocation(), significantlyNewerDelta)
}

/**
 * Rules are checked in order and the first match decides. An older fix within 1000 m is rejected,
 * any fix worse than 500 m accuracy is rejected, and then it is accepted if it is under 50 m, at
 * least as accurate, within the time-scaled accuracy allowance, more than 1000 m away, or
 * significantly newer.
 */
fun PlainLocation.isBetterLocation(
    lastLocationSent: PlainLocation?,
    significantlyNewerDelta: Long = 900000L
): Boolean {
    // first location
    if (lastLocationSent == null) {
        // With nothing to compare against, any fix is accepted, even an inaccurate one.
        return true
    }
    val lastTimestamp = lastLocationSent.timestamp
    val currentTimestamp = timestamp
    val timeDelta = currentTimestamp - lastTimestamp
    // If the new location is significantly more recent than the older it's a better
    val isSignificantlyNewer = timeDelta > significantlyNewerDelta
    // If the time delta is positive it is newer
    val isNewer = timeDelta > 0

    val accuracyBody = accuracy
    // Truncated to whole metres, so a 0.9 m worsening counts as 0 and passes isMoreAccurate.
    val accuracyDelta = (accuracyBody - lastLocationSent.accuracy).toInt()

    // Determine location quality using a combination of timeliness, precision and distance
    val isAccurate = accuracyBody < 50
    // Only checked once the 500 m cap has passed.
    val isMoreAccurate = accuracyDelta <= 0
    //allow more change worse location when time goes on
    val worseAccuracyThreshold = Math.max(
        50L,
        200 * (timeDelta / 60000)
    )
    // The allowance grows by 200 m per whole elapsed minute, with a floor of 50 m. Example: a 20 m
    // fix followed 180000 ms later by a 120 m fix gives delta 100 against an allowance of 600, so
    // it is accepted. The same pair 30000 ms apart gives an allowance of 50 (integer division
    // yields 0 minutes), so it is rejected unless it moved more than 1000 m or is significantly
    // newer.
    val isSignificantlyLessAccurate = accuracyDelta > worseAccuracyThreshold

    // Metres between the two fixes. It is used both to let distant older fixes through the first
    // check and to accept large moves.
    val distanceTo = distanceTo(lastLocationSent)

    //Check to reject old locations
    if (!isNewer && distanceTo < 1000.0f) {
        // An older or same-time fix passes this check only when it is 1000 m or more away; it then
        // goes through the accuracy rules with the floor allowance of 50.
        logV("isBetterLocation false: is NOT newer" +
                " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo")
        return false
    }
    // Applies even to fixes that moved far or are much newer.
    if (accuracyBody > 500.0) {
        logV(
            "isBetterLocation false: newer but not accurate" +
                    " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        return false
    } else if (isAccurate) {
        logV(
            "isBetterLocation true: newer and accurate " +
                    "isAccurate=$isAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isMoreAccurate) {
        logV(
            "isBetterLocation true: newer and more accurate " +
                    "isMoreAccurate=$isMoreAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (!isSignificantlyLessAccurate) {
        logV(
            "isBetterLocation true: newer and not significantly less accurate " +
                    "isSignificantlyLessAccurate=$isSignificantlyLessAccurate timeDelta=$timeDelta accuracy=$accuracyBody " +
                    "accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
    } else if (distanceTo > 1000.0f) {
        // Accepts a big jump even when its accuracy is much worse than the allowance.
        logV(
            "isBetterLocation true: newer and moved significantly " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isSignificantlyNewer) {
        // With the 60000 ms delta used by the ATLocation overload, any fix more than a minute
        // newer reaches this branch and is accepted as long as it is within 500 m accuracy.
        logV(
            "isBetterLocation true: significantly newer and not dramatically less accurate " +
                    "isSignificantlyNewer=$isSignificantlyNewer last=$lastTimestamp current=$currentTimestamp " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        // If it's been more than the significant time delta since the current location, use the new location because the newer is better
    } else {
        // Reached only by a fix that is not more than 1000 m away, is significantly less accurate
        // than allowed and is not significantly newer.
        logV(
            "isBetterLocation false: in newer but worse " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
        return false
    }
    // Every accepting branch only logs and falls through to here.
    return true
}

/**
 * Determines whether one Location reading is better than the current Location fix
 *
 * @param lastLocationSent The current Location fix, to which we want to compare the new one
 */
fun PlainLocation.isBetterLocationNew(
    lastLocationSent: PlainLocation?,
    significantlyNewerDelta: Long = 900000L
): Boolean {
    // first location
    if (lastLocationSent == null) {
         // Same rule order as isBetterLocation, except that there is no branch accepting moves
         // over 1000 m. A distant jump with much worse accuracy is accepted here only when it is
         // significantly newer.
         return true
    }
    val lastTimestamp = lastLocationSent.timestamp
    val currentTimestamp = timestamp
    val timeDelta = currentTimestamp - lastTimestamp
    // If the new location is significantly more recent than the older it's a better
    val isSignificantlyNewer = timeDelta > significantlyNewerDelta
    // If the time delta is positive it is newer
    val isNewer = timeDelta > 0

    val accuracyBody = accuracy
    val accuracyDelta = (accuracyBody - lastLocationSent.accuracy).toInt()

    // Determine location quality using a combination of timeliness, precision and distance
    val isAccurate = accuracyBody < 50
    val isMoreAccurate = accuracyDelta <= 0
    //allow more change worse location when time goes on
    val worseAccuracyThreshold = Math.max(
        50L,
        200 * (timeDelta / 60000)
    )
    val isSignificantlyLessAccurate = accuracyDelta > worseAccuracyThreshold

    val distanceTo = distanceTo(lastLocationSent)

    //Check to reject old locations
    if (!isNewer && distanceTo < 1000.0f) {
        logV("isBetterLocation false: is NOT newer" +
                " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo")
        return false
    }
    if (accuracyBody > 500.0) {
        logV(
            "isBetterLocation false: newer but not accurate" +
                    " isNewer=$isNewer last=$lastTimestamp current=$currentTimestamp timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        return false
    } else if (isAccurate) {
        logV(
            "isBetterLocation true: newer and accurate " +
                    "isAccurate=$isAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (isMoreAccurate) {
        logV(
            "isBetterLocation true: newer and more accurate " +
                    "isMoreAccurate=$isMoreAccurate timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
    } else if (!isSignificantlyLessAccurate) {
        logV(
            "isBetterLocation true: newer and not significantly less accurate " +
                    "isSignificantlyLessAccurate=$isSignificantlyLessAccurate timeDelta=$timeDelta accuracy=$accuracyBody " +
                    "accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
    } else if (isSignificantlyNewer) {
        // Without the distance branch, a fix that is 1000 m away and significantly less accurate
        // falls through to this check, or to rejection.
        logV(
            "isBetterLocation true: significantly newer and not dramatically less accurate " +
                    "isSignificantlyNewer=$isSignificantlyNewer last=$lastTimestamp current=$currentTimestamp " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta distance=$distanceTo"
        )
        // If it's been more than the significant time delta since the current location, use the new location because the newer is better
    } else {
        logV(
            "isBetterLocation false: in newer but worse " +
                    "timeDelta=$timeDelta accuracy=$accuracyBody accuracyDelta=$accuracyDelta worseAccuracyThreshold=$worseAccuracyThreshold distance=$distanceTo"
        )
        return false
    }
    return true
}

/**
 * Puts the tag in front of the message; every decision log is passed to Log with persist set to
 * true by default.
 */
@Suppress("SameParameterValue")
private fun logV(msg: String, tag: String = "LOCATION-TRACKER", persist: Boolean = true) {
    Log.v("$tag $msg", persist = persist)
}

/**
 * Always writes the batch to the debug log, and also writes it to the persistent log, one fix per
 * line, when persistence is on.
 */
internal fun logInputLocations(locations: List<PlainLocation>) {
    Log.d("Input locations:\n$locations\n")
    if (ATLog.isPersistLog()) {
        ATLog.d(
            "LOCATION-INPUT",
            locations.joinToString(
                separator = ",\n",
                prefix = "\n",
                postfix = "\n"
            )
        )
    }
}

/**
 * Falls back in this order: the system's last GPS fix, then the last network fix, then the stored
 * last location, then ATLocation.fakePlainLocation(). It always returns a location, so event
 * queueing never gets null.
 */
fun Context.getBestRecentLocation(): PlainLocation {
    val app = applicationContext as TrackerApp
    // Builds a repository from the app preferences instead of using app.lastLocationRepository.
    val lastLocation = LastLocationRepository(app.preferences).getLastLocation()

    val lastKnownLocation =
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            // The system's last known location wins over the stored one however old it is.
            locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
        } else {
            null
        }
    // The current time is passed to the conversion of the system location; stored and fake
    // locations are returned as they are.
    return lastKnownLocation?.toPlainLocation(System.currentTimeMillis()) ?: lastLocation?.plainLocation ?: ATLocation.fakePlainLocation()
}
