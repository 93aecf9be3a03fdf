/*
 * Tests the main map screen after logIn: a stored POI drawn on the map with its balloon, the jobs
 * widget for today, the GPS-off and forced-tracking banners, device info sent to the server, the
 * rating prompt rules, and deleting all POIs. storeServerPoi, which the route tests also use,
 * fetches a POI from the server off the main thread, stores it through the POI repository and
 * returns the stored copy.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.core.content.res.ResourcesCompat
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.app.DownloadPrefsRepository
import com.obvobex.info.androidtracker.dialogs.RatingDialogFragment
import com.obvobex.info.androidtracker.poi.PoiActivity
import com.obvobex.info.androidtracker.settings.SettingsActivity
import info.obvobex.lib.jobs.JobsActivity
import info.obvobex.mapskit.MapView
import kotlinx.coroutines.runBlocking
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A POI of the server stored as the download stores it. */
fun AppTest.storeServerPoi(id: Long) = offMain { app.api.getSingleRefPoint(id)!! }.let {
    runBlocking { app.libraryPoiRepository.addPoisFromServer(listOf(it)) }
    // The POI is read back after it is stored, so callers get the repository's copy, including its
    // localId, rather than the server's object.
    runBlocking { app.libraryPoiRepository.getPoi(null, id)!! }
}

class TrackerActivityTest : AppTest() {

    private fun start() = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()

    /**
     * A down and an up event at the same point, 50 ms apart, make one tap on the map.
     */
    private fun MapView.tap(x: Int, y: Int) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x.toFloat(), y.toFloat(), 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x.toFloat(), y.toFloat(), 0))
    }

    @Test
    fun aStoredPoiIsDrawnAndItsBalloonOpensThePoi() {
        logIn()
        val poi = storeServerPoi(1)
        fixAt(poi.latitude, poi.longitude)
        val map = start().findViewById<MapView>(R.id.mapView)
        // The height of the tack icon is used to aim the second tap above the marker, at the
        // balloon.
        val tack = ResourcesCompat.getDrawable(app.resources, R.drawable.ic_poi_tack, null)!!.intrinsicHeight
        // The whole tap sequence is retried until some activity is started, since the marker or
        // its balloon may not be drawn yet.
        val opened = waitFor {
            val p = map.projection.toScreenLocation(LatLng(poi.latitude, poi.longitude))
            map.tap(p.x + 3, p.y - 3) // the marker: its geofence is drawn, then its balloon opens
            // Ten looper idles with 30 ms sleeps let the geofence drawing and the opening of the
            // balloon finish before the balloon is tapped.
            repeat(10) { shadowOf(android.os.Looper.getMainLooper()).idle(); Thread.sleep(30) }
            map.tap(p.x, p.y - tack - 4) // the balloon
            shadowOf(app).nextStartedActivity
        }
        assertEquals(PoiActivity::class.java.name, opened.component?.className)
        // The POI travels in the intent as a Parcelable under this key, and its serverId must be
        // that of the stored POI.
        assertEquals(poi.serverId, opened.getParcelableExtra<com.obvobex.info.androidtracker.library.Poi>(
                "com.obvobex.info.androidtracker.reference_point")?.serverId)
    }

    @Test
    fun todaysJobsAreCountedInTheWidgetWhichOpensTheJobs() {
        logIn()
        val jobs = app.api.jobsRepository
        // Job 101 is moved to today at noon, so it is counted among today's jobs.
        offMain { jobs.updateJob(jobs.fetchById(101)!!.copy(startDay = LocalDate.now().toString("yyyy-MM-dd"), startTime = "12:00:00")) }
        val activity = start()
        val bar = activity.findViewById<ProgressBar>(R.id.jobsProgress)
        // The wait lasts until the progress bar's max is 1, meaning exactly one job is counted for
        // today.
        waitFor { bar.max.takeIf { it == 1 } }
        activity.findViewById<android.view.View>(R.id.jobsWidget).performClick()
        assertEquals(JobsActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun withGpsOffTheBannerAsksToTurnItOn() {
        logIn()
        // Background location is granted, so only the GPS being off is left for the banner to
        // report.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        val activity = start()
        assertEquals(android.view.View.VISIBLE, activity.findViewById<android.view.View>(R.id.errorBanner).visibility)
        assertEquals(activity.getString(R.string.turn_on_gps), activity.findViewById<android.widget.TextView>(R.id.errorMessage).text)
    }

    @Test
    fun forcedTrackingHasItsBannerWhichLeadsToSettings() {
        logIn()
        app.isTrackingForced = true
        val activity = start()
        val banner = activity.findViewById<android.widget.TextView>(R.id.txtForcedTrackingBanner)
        assertEquals(activity.getString(R.string.after_hours_tracking_enabled), banner.text)
        // Tapping the banner first asks for confirmation, and only accepting that dialog opens
        // Settings.
        banner.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SettingsActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun deviceInfoReachesTheServer() {
        logIn()
        start()
        waitFor { server.rows("devices").toString().takeIf { it.contains("\"app\":\"android-tracker\"") } }
    }

    @Test
    fun theRatingPromptComesOnTheSeventhSession() {
        // Seven calls in a row with 7 and 4f return false six times and true on the seventh.
        assertEquals(listOf(false, false, false, false, false, false, true), (1..7).map { RatingDialogFragment.shouldShow(app, 7, 4f) })
    }

    @Test
    fun noRatingPromptWithinAWeekOfACrash() {
        logIn()
        // Six calls bring the count to one short of the 7 seen above, so the check at start would
        // otherwise come out true.
        repeat(6) { RatingDialogFragment.shouldShow(app, 7, 4f) }
        // Puts the last crash 86,400,000 ms (one day) before now.
        app.lastCrashTimestamp = System.currentTimeMillis() - 86_400_000L
        val activity = start()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // No fragment under the package name plus _rating_dialog means the prompt was not added.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("${app.packageName}_rating_dialog"))
    }

    @Test
    fun deletingAllPoisEmptiesTheMap() {
        logIn()
        storeServerPoi(1)
        // The time is stored in seconds, not milliseconds.
        DownloadPrefsRepository.fromContext(app).poisChangedDate = System.currentTimeMillis() / 1000 // just downloaded
        val activity = start()
        shadowOf(activity).clickMenuItem(R.id.action_delete_pois)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertFalse(runBlocking { app.libraryPoiRepository.hasPois() })
    }
}
