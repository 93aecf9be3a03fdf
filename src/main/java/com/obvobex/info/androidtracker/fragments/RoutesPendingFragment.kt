/*
 * Shows the pending points of the app's current vehicle route in a list, measured against the best
 * device location it can find, and lets the user check in at a point or open it in a maps app.
 * When the view is created and the route still has points, loadPois gathers candidate locations,
 * picks one, and in loadScope first loads points of interest from the local database, then, if
 * online, from the API; both results go through showPlaces, which creates the route-type adapter
 * once and feeds it afterwards. Location updates are registered in onResume and on swipe refresh
 * and removed in onPause; a new, better fix reloads from the database only. The shared
 * currentBestLocation is written by resolveLocations, loadPois and onLocationChanged and cleared
 * on refresh. A check-in started from the item dialog that returns RESULT_OK makes the hosting
 * RouteActivity refresh its pager and route.
 */
package com.obvobex.info.androidtracker.fragments

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.core.app.ActivityCompat
import androidx.core.location.LocationListenerCompat
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.RouteActivity
import com.obvobex.info.androidtracker.adapters.MoreClickEventListener
import com.obvobex.info.androidtracker.adapters.NonSequentialRouteAdapter
import com.obvobex.info.androidtracker.adapters.SequentialRouteAdapter
import com.obvobex.info.androidtracker.adapters.UpdatableWithLocation
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.data.LastLocationRepository
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.PendingPoiInRouteItem
import com.obvobex.info.androidtracker.models.RoutePoint
import com.obvobex.info.androidtracker.new_event.NewEventActivity

import java.util.LinkedList
import java.util.Locale

import kotlin.math.abs

import kotlinx.android.synthetic.main.fragment_routes_pending_layout.view.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.support.v4.longToast

/**
 * Acts as its own list item click listener, "more" button listener for the adapters, and location
 * listener for both GPS and network providers.
 */
class RoutesPendingFragment : Fragment(), AdapterView.OnItemClickListener, MoreClickEventListener, LocationListenerCompat {
    companion object {
        /**
         * Request code passed to startActivityForResult for NewEventActivity and matched in
         * onActivityResult.
         */
        const val REQUEST_CHECK_IN = 1
        private const val REQUEST_PERMISSION_LOCATION = 1
        /**
         * Used as meters in three places: the offset that pads the API query bounds, the search
         * radius for database points, and (times 0.3, i.e. 30 m) the minimum distance between
         * location updates.
         */
        private const val LOCATION_MINIMUM_ACCURACY = 100.0
        fun newInstance(): RoutesPendingFragment {
            return RoutesPendingFragment()
        }
    }

    /**
     * Scope for the check-in dialog's background lookups; cancelled in onDestroy so a pending
     * lookup cannot build a dialog afterwards.
     */
    private val checkInDialogScope = MainScope()
    /**
     * Assigned in onCreateView; showCheckInDialog and loadPois depend on that having run first.
     */
    lateinit var poiRepository: LibraryPoiRepository
    lateinit var poiGroupRepository: LibraryPoiGroupRepository
    /**
     * Location that distances and loads are based on; null means no fix has been picked yet, which
     * makes the next update count as better.
     */
    private var currentBestLocation: Location? = null
    private val loadScope = MainScope()
    /**
     * Lazy because it needs requireContext(), which is only valid once the fragment is attached.
     */
    private val lastLocationRepository: LastLocationRepository by lazy {
        LastLocationRepository((requireContext().applicationContext as TrackerApp).preferences)
    }

    /**
     * Builds one PoiModule and keeps both of its repositories in the lateinit fields.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        PoiModule(requireContext()).let {
            poiRepository = it.poiRepository
            poiGroupRepository = it.poiGroupRepository
        }
        return inflater.inflate(R.layout.fragment_routes_pending_layout, container, false)
    }

    /**
     * onlyFromDb is true when called from a location update, so updates never trigger a network
     * fetch; only the initial load can query the API.
     */
    private fun loadPois(onlyFromDb: Boolean = false) {
        val app = requireContext().applicationContext as TrackerApp
        val locations: LinkedList<Location> = resolveLocations(app)
        // With no location at all nothing is loaded, and nothing here clears the refresh indicator
        // that onViewCreated turned on.
        if (!(locations.isNotEmpty())) {
            return
        }
        // Uses the value resolveLocations left behind; only if that is null does it scan the list
        // with bestLocation and keep the result.
        val location = currentBestLocation ?: bestLocation(locations).also {
            currentBestLocation = it
        }
        // The database load finishes and is shown before the service load starts, so the list
        // fills from local data first and is then extended by the adapter with API results.
        loadScope.launch {
            val groups = poiGroupRepository.getPoiGroups().mapNotNull { it.toPoiGroupEntity() }
            loadFromDB(location, groups, locations)
            if (!onlyFromDb && app.isNetworkConnected) {
                loadFromService(location, groups, locations)
            }
        }
    }

    /**
     * Collects up to four fixes in order: the stored old-but-accurate one, the app's last
     * location, then the GPS and network last-known locations. Each source that yields a fix
     * overwrites currentBestLocation, so the last assignment wins.
     */
    private fun resolveLocations(app: TrackerApp): LinkedList<Location> {
        val locations = LinkedList<Location>()

        if (lastLocationRepository.hasOldButAccurateLocation()) {
            lastLocationRepository.getLastOldButAccurateLocation()?.let {
                locations.add(it.location)
                currentBestLocation = it.location
            }
        }

        app.getLastLocation()?.let {
            locations.add(it)
            currentBestLocation = it
        }

        // Last-known locations from LocationManager are read only when both fine and coarse
        // permission are granted.
        if (hasPermissions()) {
            val locationManager = (app.getSystemService(Context.LOCATION_SERVICE) as LocationManager?)
            locationManager?.let {
                try {
                    val gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                    val networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)

                    gpsLocation?.let {
                        locations.add(it)
                    }
                    networkLocation?.let {
                        locations.add(it)
                    }

                    // Traced cases: both fixes present picks network only if
                    // isBetterLocation(network, gps); only GPS gives false, so GPS; only network
                    // gives true, so network; neither gives true and sets currentBestLocation to
                    // null.
                    val isBetterLocationNetwork = if (gpsLocation != null && networkLocation != null) isBetterLocation(
                        networkLocation, gpsLocation
                    ) else gpsLocation == null
                    currentBestLocation = if (isBetterLocationNetwork) networkLocation else gpsLocation
                } catch (e: IllegalArgumentException) {
                    Log.wtf("Failed to get last location", e)
                }
            }
        }
        return locations
    }


    /**
     * Linear scan that keeps the earliest fix unless a later one beats it by isBetterLocation.
     * Example: A (time 0, accuracy 20) then B (time 40000, accuracy 50) picks B because it is more
     * than 30 s newer. An empty list yields a fresh Location object, but loadPois never calls this
     * with an empty list.
     */
    private fun bestLocation(locations: LinkedList<Location>): Location {
        if (locations.size == 0) {
            return Location("")
        }
        if (locations.size == 1) {
            return locations.first
        }
        var bestLocation = locations.first
        for (i in 1 until locations.size) {
            if (isBetterLocation(locations[i], bestLocation)) {
                bestLocation = locations[i]
            }
        }
        return bestLocation
    }

    /**
     * Builds the query rectangle off the main thread, calls the API, then returns to the main
     * thread to show the result.
     */
    private suspend fun loadFromService(location: Location, groups: List<PoiGroup>, locations: LinkedList<Location>) {
        val result: List<Poi> = withContext(Dispatchers.IO) {
            val trackerApp = requireContext().applicationContext as TrackerApp
            // With no locations, a box around the single location is made by offsetting its center
            // 100 m toward the southwest (225°) and northeast (45°).
            val bounds = if (locations.isEmpty()) {
                LatLngBounds.Builder().apply {
                    val center = LatLng(location.latitude, location.longitude)
                    include(
                        SphericalUtil.computeOffset(
                            center, LOCATION_MINIMUM_ACCURACY, 225.0
                        )
                    )
                    include(
                        SphericalUtil.computeOffset(
                            center, LOCATION_MINIMUM_ACCURACY, 45.0
                        )
                    )
                }
            } else {
                // Otherwise the box first covers every gathered location, then is padded by moving
                // its southwest corner 100 m further southwest and its northeast corner 100 m
                // further northeast.
                LatLngBounds.Builder().run {
                    for (loc in locations) {
                        include(LatLng(loc.latitude, loc.longitude))
                    }
                    build()
                }.let {
                    LatLngBounds.Builder().apply {
                        include(
                            SphericalUtil.computeOffset(
                                it.southwest, LOCATION_MINIMUM_ACCURACY, 225.0
                            )
                        )
                        include(
                            SphericalUtil.computeOffset(
                                it.northeast, LOCATION_MINIMUM_ACCURACY, 45.0
                            )
                        )
                    }
                }
            }.build()
            // The network call runs inside the IO context; its list becomes result.
            trackerApp.api.fetchPoisByBounds(bounds.southwest, bounds.northeast)
        }

        showPlaces(result, groups, location)
    }

    /**
     * Asks the local repository for points within 100 m of any of the gathered locations, on the
     * IO dispatcher, then shows them on the main thread.
     */
    private suspend fun loadFromDB(location: Location, groups: List<PoiGroup>, locations: List<Location>) {
        val locationsLatLng = locations.map { LatLng(it.latitude, it.longitude) }
        val result: List<Poi> = withContext(Dispatchers.IO) {
            val poiRepository = PoiModule(requireContext()).poiRepository
            poiRepository.poisInRange(locationsLatLng, LOCATION_MINIMUM_ACCURACY)
        }
        showPlaces(result, groups, location)
    }

    /**
     * Cancelling both scopes stops pending loads and dialog lookups from touching the view after
     * destruction.
     */
    override fun onDestroy() {
        loadScope.cancel()
        checkInDialogScope.cancel()
        super.onDestroy()
    }

    /**
     * True only when both fine and coarse location permissions are granted.
     */
    private fun hasPermissions(): Boolean {
        return ActivityCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
            requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * No current route means nothing is shown and the refresh indicator stays as it was.
     */
    private fun showPlaces(places: List<Poi>, groups: List<PoiGroup>, currentBestLocation: Location) {
        val currentRoute = (requireContext().applicationContext as TrackerApp).currentVehicleRoute
        val placesList = ArrayList(places)
        if (currentRoute == null) {
            return
        }
        // The adapter is created on the first result only; every later result, from the database
        // or the API, is added to the existing adapter together with the location it was loaded
        // for.
        if (requireView().list.adapter == null) {
            // Route type 0 gets the sequential adapter and type 2 the non-sequential one; no other
            // type code creates an adapter here.
            when (currentRoute.route.type) {
                // sequential route
                0 -> {
                    requireView().list.adapter =
                        SequentialRouteAdapter(
                            this,
                            currentRoute.route,
                            currentBestLocation,
                            placesList
                        )
                }

                // non-sequential route
                2 -> {
                    requireView().list.adapter =
                        NonSequentialRouteAdapter(
                            this,
                            currentRoute.route,
                            currentBestLocation,
                            placesList
                        )
                }
            }
        } else {
            (requireView().list.adapter as UpdatableWithLocation).addLocationAndPlaces(currentBestLocation, placesList)
        }
        (requireView().list.adapter as UpdatableWithLocation).setGroups(groups)
        // A route with no points left shows the empty layout on top of the list.
        if (currentRoute.route.points.isEmpty()) {
            showError()
        }
        // The click listener is attached only once results arrive, so taps before the first load
        // do nothing.
        requireView().list.onItemClickListener = this@RoutesPendingFragment
        requireView().swipeRefreshLayout.isRefreshing = false
    }

    private fun showError() {
        requireView().emptyLayout.visibility = View.VISIBLE
    }

    /**
     * A route counts as finished when its point list is empty; a missing route or route counts as
     * not finished and starts a load with the refresh indicator on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val currentRoute = (requireActivity().application as TrackerApp).currentVehicleRoute
        val isRouteFinished = currentRoute?.route?.points?.isEmpty() ?: false
        if (isRouteFinished) {
            requireView().emptyLayout.visibility = View.VISIBLE
            requireView().noMorePoisLayout.visibility = View.VISIBLE
            requireView().list.visibility = View.GONE
            requireView().swipeRefreshLayout.isRefreshing = false
            requireView().btnDismissRoute.setOnClickListener {
                AlertDialog.Builder(requireContext())
                    .setTitle(R.string.dismiss_route)
                    .setMessage(R.string.route_finished_message)
                    .setPositiveButton(R.string.dismiss_route) { _: DialogInterface?, _: Int ->
                        currentRoute?.dismissed = true
                        // Marks the route as dismissed before closing the host activity.
                        requireActivity().finish()
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
        } else {
            requireView().noMorePoisLayout.visibility = View.GONE
            requireView().list.visibility = View.VISIBLE
            requireView().swipeRefreshLayout.isRefreshing = true
            loadPois()
        }
        // Refresh clears currentBestLocation and re-registers location updates instead of loading
        // directly; the next fix is then always better than null, so onLocationChanged reloads
        // from the database.
        requireView().swipeRefreshLayout.setOnRefreshListener {
            requireView().emptyLayout.visibility = View.GONE
            val isRouteFinished = currentRoute?.route?.points?.isEmpty() ?: false
            if (!isRouteFinished) {
                removeLocationUpdates()
                currentBestLocation = null
                val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
                requestLocationUpdates(locationManager)
            } else {
                requireView().swipeRefreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Paired with onPause: updates are registered only while the fragment is resumed and the route
     * is unfinished.
     */
    override fun onResume() {
        super.onResume()
        val currentRoute = (requireActivity().application as TrackerApp).currentVehicleRoute
        val isRouteFinished = currentRoute?.route?.points?.isEmpty() ?: false
        if (!isRouteFinished) {
            val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
            requestLocationUpdates(locationManager)
        }
    }

    override fun onPause() {
        removeLocationUpdates()
        super.onPause()
    }

    /**
     * Returns early only when neither location permission is granted; with either one, this
     * listener is removed from all providers.
     */
    private fun removeLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }
        val locationManager = requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.removeUpdates(this)
    }

    /**
     * Checks only fine location; if it is missing, the permission is requested and no updates are
     * registered on this call.
     */
    private fun requestLocationUpdates(locationManager: LocationManager) {
        if (ActivityCompat.checkSelfPermission(
                requireContext(), Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                REQUEST_PERMISSION_LOCATION
            )
            return
        }
        try {
            // Both providers report to this listener at most every 30000 ms and only after moving
            // at least 30 m (100 × 0.3).
            locationManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 30000, (LOCATION_MINIMUM_ACCURACY * 0.3).toFloat(), this
            )
            locationManager.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 30000, (LOCATION_MINIMUM_ACCURACY * 0.3).toFloat(), this
            )
        } catch (e: IllegalArgumentException) {
            Log.wtf("Failed to request location updates", e)
        }
    }

    /**
     * A fix triggers a database-only reload when it is not a near duplicate and isBetterLocation
     * accepts it; currentBestLocation is updated first so loadPois uses it.
     */
    override fun onLocationChanged(location: Location) {
        if (!isPracticallyTheSameLocation(location, currentBestLocation) && isBetterLocation(
                location, currentBestLocation
            )
        ) {
            currentBestLocation = location
            loadPois(true)
        }
    }

    /**
     * All four must hold for "same": latitude and longitude each within 0.00002 degrees, accuracy
     * within 1 m and time within 20000 ms. Example: two fixes 10 s apart with identical
     * coordinates and accuracies 12.0 and 12.5 are the same.
     */
    private fun isPracticallyTheSameLocation(location: Location, lastKnownLocation: Location?): Boolean {
        if (lastKnownLocation == null) {
            return false
        }
        return abs(location.latitude - lastKnownLocation.latitude) < 0.00002 && abs(location.longitude - lastKnownLocation.longitude) < 0.00002 && abs(
            location.accuracy - lastKnownLocation.accuracy
        ) < 1 && abs(location.time - lastKnownLocation.time) < 20000
    }

    /**
     * A fix more than 30000 ms newer always wins; otherwise only a lower accuracy radius wins,
     * after truncating the difference to Int. Example: 10.4 vs 10.9 gives -0.5, truncated to 0, so
     * not better; an older fix with a clearly smaller radius does count as better.
     */
    private fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            return true
        }
        val timeDelta = location.time - currentBestLocation.time
        val isSignificantlyNewer = timeDelta > 30000
        if (isSignificantlyNewer) {
            return true
        }
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        return accuracyDelta < 0
    }

    /**
     * The adapter's items are PendingPoiInRouteItem; the tapped one opens the check-in dialog.
     */
    override fun onItemClick(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        val poiItem = requireView().list.adapter.getItem(position) as PendingPoiInRouteItem
        showCheckInDialog(poiItem)
    }

    /**
     * Displays the dialog for "checking in" or "not checking in" at the passed `PendingPoiInRouteItem`'s position.
     *
     * @param poiItem the `PendingPoiInRouteItem` to check in (or not)
     */
    private fun showCheckInDialog(poiItem: PendingPoiInRouteItem) {
        // The point and its group are looked up on the IO dispatcher, and the dialog is built back
        // on the main thread once both are known.
        checkInDialogScope.launch {
            val (poi, poiGroup) = withContext(Dispatchers.IO) {
                poiRepository.getPoi(null, poiItem.routePoint.id) to
                        poiGroupRepository.getPoiGroup(null, poiItem.routePoint.groupID)?.toPoiGroupEntity()
            }
            // Snapshot of the location at the time the dialog opens; both buttons use this value
            // even if updates arrive while it is showing.
            val location = currentBestLocation
            val customDialogView = View.inflate(requireContext(), R.layout.route_visit_dialog, null)
            val builder = AlertDialog.Builder(requireContext()).setView(customDialogView)
            val dialog = builder.create()
            val text = getText(R.string.check_in_at).toString()
            val message = poiItem.routePoint.name
            // Title reads as the check-in text followed by the point's name in double quotes.
            customDialogView.findViewById<TextView>(info.obvobex.lib.jobs.R.id.txtTitle).text = "$text \"$message\""
            val unsuccessfulButton = customDialogView.findViewById<LinearLayout>(R.id.unsuccessful)
            unsuccessfulButton.setOnClickListener {
                val extrasArray =
                    NewEventActivity.extrasArray(poi, poiGroup, location, CheckIn.Type.NOT_EFFECTIVE)
                // extrasArray returns null when it cannot build the extras; the user sees a toast
                // instead of the event screen.
                if (extrasArray == null) {
                    Log.wtf("Skipping NewEventActivity...")
                    longToast(R.string.error_null_poi_or_location).show()
                } else {
                    startActivityForResult(
                        AnkoInternals.createIntent(requireActivity(), NewEventActivity::class.java, extrasArray), REQUEST_CHECK_IN
                    )
                }
                // The dialog closes whether or not the event screen was started.
                dialog.dismiss()
            }
            // Same flow as the unsuccessful button, but records the check-in as effective.
            val successfulButton = customDialogView.findViewById<LinearLayout>(R.id.successful)
            successfulButton.setOnClickListener {
                val extrasArray =
                    NewEventActivity.extrasArray(poi, poiGroup, location, CheckIn.Type.EFFECTIVE)
                if (extrasArray == null) {
                    Log.wtf("Skipping NewEventActivity...")
                    longToast(R.string.error_null_poi_or_location).show()
                } else {
                    startActivityForResult(
                        AnkoInternals.createIntent(requireActivity(), NewEventActivity::class.java, extrasArray), REQUEST_CHECK_IN
                    )
                }
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    /**
     * Only a successful check-in refreshes the host: its pager adapter is notified and the route
     * reloaded. This relies on the host being RouteActivity with a ViewPager that has an adapter.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CHECK_IN && resultCode == Activity.RESULT_OK) {
            (activity as RouteActivity).findViewById<ViewPager>(R.id.routesViewPager).adapter!!.notifyDataSetChanged()
            (activity as RouteActivity).updateRoute()
        }
    }

    /**
     * Shows the item's popup menu anchored on the tapped "more" view.
     */
    override fun onMoreClicked(view: View, position: Int) {
        val poiItem = requireView().list.adapter.getItem(position) as PendingPoiInRouteItem
        val popupMenu = PopupMenu(requireContext(), view)
        val menuInflater = popupMenu.menuInflater
        val menu = popupMenu.menu
        menuInflater.inflate(R.menu.route_pending_item_menu, menu)
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                // Returns the route point to the caller of the host activity as a Parcelable extra
                // and closes it.
                R.id.action_center_in_maps -> {
                    val intent = Intent()
                    intent.putExtra("com.obvobex.info.androidtracker.reference_point", poiItem.routePoint as Parcelable)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    requireActivity().finish()
                }

                R.id.action_open_with_google_maps -> {
                    openWithGoogleMaps(poiItem.routePoint)
                }

                R.id.action_open_with_waze -> {
                    openWithWaze(poiItem.routePoint)
                }
            }
            // Every menu click is reported as handled, including item ids not listed above.
            true
        }
        popupMenu.show()
    }

    /**
     * Locale.ENGLISH keeps a dot as the decimal separator in the coordinates; if Waze is not
     * installed, a toast is shown and its store listing opened.
     */
    private fun openWithWaze(poi: RoutePoint) {
        try {
            val uri = String.format(Locale.ENGLISH, "https://waze.com/ul?ll=%f,%f", poi.latitude, poi.longitude)
            val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
            intent.setPackage("com.waze")
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(requireActivity(), R.string.install_waze, Toast.LENGTH_LONG).show()
            startActivity(Intent(Intent.ACTION_VIEW, "market://details?id=com.waze".toUri()))
        }
    }

    /**
     * Falls back in order: the Google Maps app, any app handling the navigation URI, the store app
     * listing, and finally the store web page.
     */
    private fun openWithGoogleMaps(poi: RoutePoint) {
        val uri = String.format(Locale.ENGLISH, "google.navigation:q=%f,%f", poi.latitude, poi.longitude)
        val intent = Intent(Intent.ACTION_VIEW, uri.toUri())
        intent.setPackage("com.google.android.apps.maps")
        try {
            startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, uri.toUri()))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(activity, R.string.install_google_maps, Toast.LENGTH_LONG).show()
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW, "market://details?id=com.google.android.apps.maps".toUri()
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            "https://play.google.com/store/apps/details?id=com.google.android.apps.maps".toUri()
                        )
                    )
                }
            }
        }
    }
}
