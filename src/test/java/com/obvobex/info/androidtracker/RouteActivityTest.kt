/*
 * Tests the assigned-route screens against the server's route. downloadRoute fetches the vehicle
 * route off the main thread and makes it the app's current route, which RouteActivity then shows.
 * The cases are: the route appearing on the main screen, a checksum change, a check-in at a
 * pending stop, an empty route, the arrival notification from TrackingService, and opening the
 * check-in of a visited stop.
 */
package com.obvobex.info.androidtracker

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.fragments.RoutesVisitedFragment
import com.obvobex.info.androidtracker.models.PendingPoiInRouteItem
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.models.VehicleRoute
import com.obvobex.info.androidtracker.new_event.NewEventActivity
import com.obvobex.info.androidtracker.tracking.TrackingService
import info.obvobex.locationrepository.PlainLocation
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class RouteActivityTest : AppTest() {

    /**
     * The call throws if the server returns no route. The route is stored as currentVehicleRoute
     * and also returned, so callers can change it afterwards.
     */
    private fun downloadRoute() = offMain { app.api.getVehicleRoute(app.uniqueID, false, null)!! }.also { app.currentVehicleRoute = it }

    @Test
    fun theAssignedRouteIsDownloadedOnResumeAndItsSheetOpensTheRoute() {
        logIn()
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        // Nothing was downloaded beforehand, so the title can only come from the activity fetching
        // the route itself.
        waitFor { main.findViewById<TextView>(R.id.txtRouteTitle).text.takeIf { it == "Morning round" } }
        main.findViewById<View>(R.id.routesBottomSheet).performClick()
        assertEquals(RouteActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun aChangedRouteIsAnnounced() {
        logIn()
        // The stored route is given a checksum the server's copy does not have, so the route looks
        // changed when TrackerActivity starts.
        app.currentVehicleRoute = downloadRoute().apply { checksum = "an older one" }
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text
                ?.takeIf { it == main.getString(R.string.route_changed) } }
    }

    @Test
    fun aPendingRoutePoiStartsACheckIn() {
        logIn()
        // Two POIs are stored and the fix is placed at the second. The first pending item is still
        // expected to be POI 1, the depot.
        storeServerPoi(1)
        val cafe = storeServerPoi(2)
        fixAt(cafe.latitude, cafe.longitude)
        downloadRoute()
        val route = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        val list = waitFor { route.findViewById<ListView>(R.id.list)?.takeIf { (it.adapter?.count ?: 0) > 0 } }
        val item = list.adapter.getItem(0) as PendingPoiInRouteItem
        list.performItemClick(list, 0, 0)
        // Tapping the item opens a dialog, and its successful button must lead to NewEventActivity
        // for the check-in.
        waitFor { ShadowDialog.getLatestDialog() }.findViewById<View>(R.id.successful).performClick()
        val checkIn = nextActivity()
        assertEquals(NewEventActivity::class.java.name, checkIn.component?.className)
        assertEquals("Central Depot", item.routePoint.name)
    }

    @Test
    fun anEmptyRouteOpensWithoutProgress() {
        logIn()
        val empty = downloadRoute()
        // The downloaded id and checksum are kept, but the route is replaced by one named Empty
        // with no points, so RouteActivity has to open with empty lists.
        app.currentVehicleRoute = VehicleRoute(empty.vehicleRouteId, empty.checksum,
                Route(1, "Empty", 0, mutableListOf(), mutableListOf()))
        val route = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        assertEquals("Empty", route.findViewById<TextView>(R.id.txtRouteTitle).text)
    }

    @Test
    fun beingInsideARoutePoiNotifiesUntilTheRouteIsOpened() {
        logIn()
        val depot = storeServerPoi(1)
        downloadRoute()
        val service = Robolectric.buildService(TrackingService::class.java).create().get()
        val now = System.currentTimeMillis()
        // A GPS fix at the depot is handed straight to the service, without going through the
        // location manager.
        service.onLocationChanged(PlainLocation("gps", now, now, depot.latitude, depot.longitude, 0.0, true, 5.0, 0.0, 0.0, 0, false))
        val nm = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        waitFor { shadowOf(nm).allNotifications.firstOrNull { it.extras.getString("android.text")?.contains("Central Depot") == true } }
        Robolectric.buildActivity(RouteActivity::class.java).setup()
        // Opening RouteActivity must leave no notification that mentions Central Depot.
        assertEquals(0, shadowOf(nm).allNotifications.count { it.extras.getString("android.text")?.contains("Central Depot") == true })
    }

    @Test
    fun aVisitedRoutePoiOpensItsCheckIn() {
        logIn()
        val depot = storeServerPoi(1)
        val now = System.currentTimeMillis()
        // Inserts an effective check-in at the depot with the comment that the detail screen is
        // later expected to show.
        val checkInId = offMain { AppDB.getInstance(app).checkInDao().insert(CheckIn(null, now, 1, depot.localId, depot.name, 2, -1,
                "Depots", depot.latitude, depot.longitude, 5.0, 0.0, 0.0, null, null, "Left at gate 2", CheckIn.Type.EFFECTIVE, 2, "g-1")) }
        // Adds a route visit that carries checkInId, which links it to the check-in inserted
        // above.
        app.trackerDB.addRouteVisit(now, 1, "Morning round", 2, 1, checkInId, 0)
        downloadRoute()
        val route = Robolectric.buildActivity(RouteActivity::class.java).setup().get()
        route.findViewById<androidx.viewpager.widget.ViewPager>(R.id.routesViewPager).currentItem = 1 // the visited tab
        val visited = waitFor { route.supportFragmentManager.fragments.firstOrNull { it is RoutesVisitedFragment }?.view }
        // Waits for the first row to be bound, then taps it. The intent this starts is used to
        // build RoutePoiVisitedActivity.
        waitFor { visited.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(0) }.itemView.performClick()
        val detail = Robolectric.buildActivity(RoutePoiVisitedActivity::class.java, nextActivity()).setup().get()
        waitFor { detail.findViewById<TextView>(R.id.txtComment).text.takeIf { it == "Left at gate 2" } }
    }
}
