/*
 * Shows one route visit as a map centred on the check-in location, with a bottom sheet listing the
 * check-in status, photo, comment, POI group, time and current route. onCreate starts the map view
 * and, in a main-thread coroutine, reads the RouteVisit extra, fills the sheet and sets the map
 * centre. When the map becomes ready, onMapReady adds a marker and fetches the reference point on
 * the IO dispatcher, and the geofence overlay built from it comes back through onOverlayReady to
 * be drawn. Each activity lifecycle callback is forwarded to mapView, and onDestroy cancels both
 * coroutine jobs.
 */
package com.obvobex.info.androidtracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.models.ReferencePoint
import com.obvobex.info.androidtracker.models.RouteVisit
import com.obvobex.info.androidtracker.overlays.DrawableGeofence
import com.obvobex.info.androidtracker.overlays.DrawableMapOverlay
import com.obvobex.info.androidtracker.overlays.ReadyToDrawCallback
import com.obvobex.info.androidtracker.utils.saveInstanceState

import info.obvobex.formslib.utils.getScaledBitmapFromUri
import info.obvobex.lib.jobs.parseColor
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarkerOptions

import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.route_poi_visited_profile_layout.*
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip

class RoutePoiVisitedActivity : AppCompatActivity(), ReadyToDrawCallback, Maps.OnMapReadyListener {
    var mMap : Maps ?= null
    /**
     * Centre used when the visit has no check-in. onCreate's coroutine replaces it, and onMapReady
     * uses whatever value it holds when the map becomes ready.
     */
    var location: LatLng = LatLng(14.602448, -90.518602)
    /**
     * Camera target recorded when the sheet settles and reapplied on every slide, so the map keeps
     * its centre while its bottom padding changes.
     */
    var lastCenter: LatLng = location
    lateinit var routeVisit: RouteVisit
    /**
     * Parent job of the loadPoi coroutine. Cancelling it in onDestroy stops a late lookup result
     * from reaching the map.
     */
    private val mLoadPoiTask: CompletableJob = Job()
    private val routeScope: CoroutineScope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_poi_visited_profile_layout)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        val bundle = intent.extras

        // The map view keeps its own state in a nested bundle under this key, the same key
        // onSaveInstanceState writes. On a first launch savedInstanceState is null, so an empty
        // bundle is used and stored nowhere.
        var mapViewBundle: Bundle? = savedInstanceState?.getBundle("MapViewBundleKey")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            savedInstanceState?.putBundle("MapViewBundleKey", mapViewBundle)
        }
        mapView.onCreate(mapViewBundle)

        // onMapReady is called later with the map.
        mapView.getMapAsync(this)

        routeScope.launch {
            // A missing or null extra finishes the activity and leaves the coroutine before any
            // view is filled. An extra of another type makes the cast throw.
            routeVisit = bundle?.get("com.obvobex.info.androidtracker.route_visit_extra") as RouteVisit?
                ?: run {
                    finish()
                    return@launch
                }
            populate()

            // Set only after populate, so the centre comes from the check-in coordinates when
            // there are any.
            location = getInitialCenter(routeVisit)
            lastCenter = location

            val sheetBehavior = BottomSheetBehavior.from(routePoiProfileContent)
            sheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            sheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) {
                    mMap?.let {
                        lastCenter = it.cameraPosition.target
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    // Padding runs from peekHeight at offset 0 to the full sheet height at offset
                    // 1. For example, height 800, peek 200 and offset 0.5 give 0.5 × 600 + 200 =
                    // 500 px.
                    mMap?.setPadding(0, 0, 0, (slideOffset * (routePoiProfileContent.height - sheetBehavior.peekHeight) + sheetBehavior.peekHeight).toInt())
                    mMap?.moveCamera(lastCenter)
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onPause() {
        // The map view pauses before the activity, while the other callbacks forward after calling
        // super.
        mapView.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.saveInstanceState(outState, "MapViewBundleKey")
    }

    /**
     * Returns the check-in coordinates, or the current location field when the visit has no
     * check-in.
     */
    internal fun getInitialCenter(routeVisit: RouteVisit) : LatLng {
        return routeVisit.checkIn?.let { checkIn ->
            LatLng(checkIn.locationLatitude, checkIn.locationLongitude)
        } ?:location
    }

    internal suspend fun populate() {
        // Status colours, title, photo and comment are set only for a visit that has a check-in.
        routeVisit.checkIn?.let { checkIn ->
            // Let the activity draw the status bar background so its color can be changed
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            // Check-in types other than these two leave the toolbar and status bar colours
            // unchanged.
            if (checkIn.type == CheckIn.Type.EFFECTIVE) {
                toolbar.subtitle = getString(R.string.effective)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
                window.statusBarColor = ContextCompat.getColor(this, R.color.green_dark)
            }
            else if (checkIn.type == CheckIn.Type.NOT_EFFECTIVE) {
                toolbar.subtitle = getString(R.string.not_effective)
                toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.red))
                window.statusBarColor = ContextCompat.getColor(this, R.color.red_dark)
            }

            txtTitle.text = checkIn.poiName

            val photoPath = checkIn.photoPath
            // A null path becomes an empty URI string, but the URI is used only when the path is
            // non-empty.
            val uri = Uri.parse(photoPath.orEmpty())
            if (!photoPath.isNullOrEmpty()) {

                val photo = imgPhoto
                // The target size comes from the view's layout params as declared in the layout.
                loadImage(uri, photoPath, photo, photo.layoutParams.width, photo.layoutParams.height)

                photo.setOnClickListener { v: View? ->
                    val intent = PhotoActivity.uriIntent(this, checkIn.poiName, uri.toString())
                    startActivity(intent)
                }
            } else {
                imgPhoto.setOnClickListener { _ ->
                    Toast.makeText(this, R.string.check_in_without_photo, Toast.LENGTH_LONG).show()
                }
            }

            if (!TextUtils.isEmpty(checkIn.comment)) {
                txtComment.text = checkIn.comment
                txtComment.visibility = View.VISIBLE
                imgComment.visibility = View.VISIBLE
            }
        }

        val poiModule = PoiModule(this)
        val poiRepository = poiModule.poiGroupRepository

        // The group is looked up by the visit's group ID with a null first argument. A missing
        // group leaves the name text null.
        val group = poiRepository.getPoiGroup(null, routeVisit.groupID)
        txtGroupName.text = group?.name

        // The group's colour string is parsed with a fallback resource. With no group or no
        // colour, the colour for the visit's POI type is used instead.
        val groupColor: Int = group?.color?.let{
            it.parseColor(this, R.color.poi_without_group)
        }?: ReferencePoint.colorOfType(routeVisit.poiType)

        imgGroup.setColorFilter(groupColor)
        imgTack.setColorFilter(groupColor)

        // Formats the timestamp as epoch milliseconds with day, abbreviated month, four-digit year
        // and 24-hour time, using the device locale.
        txtDateAndTime.text = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault()).format(Date(routeVisit.timestamp))

        if (TextUtils.isEmpty(routeVisit.checkIn?.comment)) {
            txtComment.visibility = View.GONE
            imgComment.visibility = View.GONE
        }

        (applicationContext as TrackerApp).currentVehicleRoute?.let { vehicleRoute ->
            val routeTypeName = when(vehicleRoute.route.type) {
                0 -> getString(R.string.sequential_poi_list)
                2 -> getString(R.string.pois_without_sequence)
                else -> getString(R.string.no_type)
            }
            // The type name and route name are joined by a bullet.
            val title = routeTypeName + " \u2022 " + vehicleRoute.route.name
            txtRoute.text = title
            txtRoute.visibility = View.VISIBLE
            imgRoute.visibility = View.VISIBLE
        } ?: run {
            txtRoute.visibility = View.GONE
            imgRoute.visibility = View.GONE
        }
    }

    /**
     * Returns true only when a bitmap was decoded and set on the view. Decode exceptions are
     * logged and the view keeps its existing image.
     */
    private fun loadImage(uri: Uri, photoPath: String?, photoView: ImageView, width: Int, height: Int): Boolean {
        try {
            var bitmap: Bitmap? = null
            try {
                bitmap = getScaledBitmapFromUri(this, uri, photoPath)
            } catch (e: Exception) {
                Log.w("Failed to load route check-in image uri=$uri path=$photoPath", e)
            }

            if (bitmap != null) {
                photoView.setImageBitmap(bitmap)
                return true
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }
        return false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // The toolbar's up arrow behaves like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onMapReady(gMap: Maps) {
        mMap = gMap

        // Initial bottom padding of 290 dp, used until the first sheet slide recalculates it.
        gMap.setPadding(0, 0, 0, dip(290))

        gMap.addMarker(CommonMarkerOptions(location, getString(R.string.checked_in_here),
            BitmapFactory.decodeResource(resources, R.drawable.stsa_location_icon)))

        // Zoom 17 is used here and again when the POI arrives.
        gMap.moveCamera(location, 17.0f)

        // Started only here, because drawing the result needs mMap.
        loadPoi()
    }

    private fun loadPoi() {
        CoroutineScope(Dispatchers.Main + mLoadPoiTask).launch {
            // The lookup runs off the main thread and yields null when the visit has no check-in,
            // in which case nothing more happens.
            val poi = withContext(Dispatchers.IO) {
                routeVisit.checkIn?.let {
                    (applicationContext as TrackerApp).api.getSingleRefPoint(it.poiId)
                }
            }

            poi?.let {
                mMap?.animateCamera(location, 17.0f)
                // The activity serves as the ReadyToDrawCallback, so the computed geofence comes
                // back through onOverlayReady.
                DrawableGeofence(this@RoutePoiVisitedActivity, Handler(), poi).compute(this@RoutePoiVisitedActivity)
            }
        }
    }

    override fun onDestroy() {
        // Jobs are cancelled before the activity and map view are torn down.
        mLoadPoiTask.cancel()
        routeScope.cancel()
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onOverlayReady(drawableMapOverlay: DrawableMapOverlay) {
        // Draws onto the map captured in onMapReady.
        drawableMapOverlay.draw(mMap)
    }
}
