/*
 * Lets the user draw a point of interest's geofence on a Google map, as a circle with a centre and
 * radius or as a polygon of tapped vertices, then opens a save form over the map. All shape state
 * lives in the shared NewPoiViewModel; the activity only keeps the map objects drawn from it.
 * Those objects are rebuilt whenever the state changes. The view model is filled in onCreate from
 * saved state, from intent extras when editing, or from the device's last location for a new
 * point. Drawing waits until onMapReady has assigned the map. Switching shape clears the other
 * shape's drawings first. Marker drags rebuild the polygon from marker positions.
 */
package com.obvobex.info.androidtracker.poi

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.Button
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Circle
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polygon
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.material.tabs.TabLayout
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SplashActivity
import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.ViewModelFactory
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.toPoi
import com.obvobex.info.androidtracker.registerLogoutReceiver
import com.obvobex.info.androidtracker.db.PoiImage
import org.jetbrains.anko.dip

/**
 * Builds the smallest bounds holding every point by including each one in turn; an empty list
 * yields null instead of building bounds from nothing.
 */
fun List<LatLng>.bounds(): LatLngBounds? {
    return if (isNotEmpty()) {
        var builder =  LatLngBounds.Builder()
        forEach {
            builder = builder.include(it)
        }
        builder.build()
    } else {
        null
    }
}

/**
 * Maps a span in metres to a map zoom level: 14.5 at 1000 m, one level lower each time the span
 * doubles, clamped to 1..21. For example, 4000 gives 12.5, and 10 gives about 21.1, which is
 * clamped to 21.
 */
fun diameterToZoom(diameter: Double): Float {
    val zoom = 14.5 - Math.log(diameter / 1000) / Math.log(2.0)
    return Math.min(21.0, Math.max(1.0, zoom)).toFloat()
}

/**
 * Registered as the map's click and marker-drag listener in onMapReady, so taps and drags edit the
 * shape of the current geofence type.
 */
class NewPoiActivity : AppCompatActivity(), OnMapReadyCallback, GoogleMap
.OnMapClickListener, GoogleMap.OnMarkerDragListener {

    // Metres added or removed by one press of the radius up and down buttons.
    private val radiusDif = 10
    // One vertex marker per polygon point, kept in the same order as viewModel.points. The drag
    // handlers rebuild the coordinate list from this order.
    private val polygonMarkers = arrayListOf<Marker>()

    // The shapes now drawn on the map. Each is null when nothing of that kind is shown, and the
    // remove helpers reset them to null.
    private var circularGeofence: Circle? = null
    private var closedPolygon: Polygon? = null
    private var polygonalPath: Polyline? = null
    // Assigned only in onMapReady. Every drawing method reads it, so those methods must not run
    // earlier.
    private lateinit var map: GoogleMap

    // Obtained from the activity's view model store, so SavePoiFragment gets this same instance,
    // and the state survives configuration changes.
    internal lateinit var viewModel: NewPoiViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLogoutReceiver()

        val trackerApp = application as TrackerApp
        viewModel = ViewModelProvider(this, ViewModelFactory(trackerApp))
                .get(NewPoiViewModel::class.java)

        setContentView(R.layout.activity_new_poi)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Two tabs: index 0 stands for circular and index 1 for polygonal. The switch methods
        // select them in code.
        val tabs = findViewById<TabLayout>(R.id.tabs)
        tabs.addTab(tabs.newTab())
        tabs.addTab(tabs.newTab())

        val mapFragment = supportFragmentManager
                .findFragmentById(R.id.map) as SupportMapFragment
        // Drawing is deferred to onMapReady, which runs once the map is available.
        mapFragment.getMapAsync(this)

        val intent = intent
        val intentExtras = intent.extras
        // Saved state is checked before intent extras. After a rotation during an edit, the user's
        // unsaved changes are restored instead of the original point being reloaded.
        if (savedInstanceState != null && savedInstanceState.containsKey(REFERENCE_POINT)) {
            val refPoint = savedInstanceState.getParcelable<Poi>(REFERENCE_POINT)!!
            Log.v("Restoring instance state $refPoint")

            viewModel.setStateFromPoi(refPoint)
            val restoredImages = savedInstanceState.getParcelableArrayList<PoiImage>(IMAGES)
            viewModel.apply {
                // A missing image list becomes an empty set, so later adds and removes always have
                // a collection to work on.
                images = restoredImages?.toMutableSet() ?: mutableSetOf()
                setEditMode(savedInstanceState.getBoolean(IS_EDIT_MODE))
            }
            if (viewModel.isEditMode()) {
                toolbar.setTitle(R.string.edit_poi)
            }
        } else if (intentExtras != null && intentExtras.containsKey(REFERENCE_POINT)) {
            val refPoint = intentExtras.getParcelable<Poi>(REFERENCE_POINT)!!
            Log.v("Editing poi: ${refPoint.localId}")

            toolbar.setTitle(R.string.edit_poi)
            viewModel.setEditMode(true)
            viewModel.setStateFromPoi(refPoint)
            // Images are loaded after setStateFromPoi because that call supplies the localId used
            // for the lookup.
            viewModel.loadImagesForPoi(viewModel.localId)
        } else {
            // A new point starts as a circle centred on the best last known location.
            viewModel.circularPoint = systemLastLocation()
        }
    }

    // The keys written here are the ones onCreate reads back. Renaming one on only one side
    // silently loses that value after a restart.
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Log.v("Saving instance state")

        outState.putBoolean(IS_EDIT_MODE, viewModel.isEditMode())
        outState.putParcelable(REFERENCE_POINT, viewModel.toReferencePoint().toPoi())
        outState.putParcelableArrayList(IMAGES, ArrayList(viewModel.images))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.new_poi, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // Next is enabled only while the view model reports a valid shape. The
        // invalidateOptionsMenu calls after each edit re-run this check.
        menu?.findItem(R.id.action_next)?.isEnabled = viewModel.isValidToGoNext()

        // The clear-all action is shown only for polygons, where it removes every vertex.
        val showClearAllOption = viewModel.poiType == GeofenceType.POLYGONAL
        menu?.findItem(R.id.action_refresh)?.isVisible = showClearAllOption
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            R.id.action_next -> {
                showSaveDialog()
                return true
            }
            // There is no early return here, so after clearing, the item also reaches the
            // superclass handler.
            R.id.action_refresh -> {
                invalidateOptionsMenu()
                if (viewModel.poiType == GeofenceType.POLYGONAL) {
                    resetPolygonalGeofence()
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    // Adds the save form over the container and puts it on the back stack, so Back closes the form
    // before leaving the activity.
    private fun showSaveDialog() {
        val fragment: Fragment = SavePoiFragment()
        val parentLayout: RelativeLayout = findViewById(R.id.container)
        fragment.show(supportFragmentManager, parentLayout.id, "POI_SAVE")
    }

    override fun onMapReady(googleMap: GoogleMap) {
        googleMap.apply {
            setOnMapClickListener(this@NewPoiActivity)
            // Passing null restores the map's default marker click behaviour.
            setOnMarkerClickListener(null)
            setOnMarkerDragListener(this@NewPoiActivity)

            uiSettings.apply {
                isZoomControlsEnabled = true
                setAllGesturesEnabled(true)
            }
            mapType = (application as TrackerApp).getMapType()
            moveCamera(CameraUpdateFactory.zoomTo(15f))
        }
        map = googleMap

        // Bottom padding equal to the save bar's height keeps the camera target and zoom controls
        // from being hidden under the bar.
        val bottomBarHeight = findViewById<LinearLayout>(R.id.saveRefPointBottomBar).height
        map.setPadding(0, 0, 0, bottomBarHeight)

        // Drawing and button setup happen here, after the map is assigned, so no radius or tab
        // button can reach the uninitialised map.
        drawAvailableMarkers()
        setRadiusBar()
        setupButtons()
    }

    private fun drawAvailableMarkers() {
        when (viewModel.poiType) {
            GeofenceType.CIRCULAR -> switchToCircularRefPoint()
            GeofenceType.POLYGONAL -> switchToPolygonalRefPoint()
        }
    }

    // Draws the polygon outline as an open line. drawPolygon closes it by repeating the first
    // point.
    private fun createPolyline(points: MutableList<LatLng>): Polyline {
        val options = PolylineOptions()
                .addAll(points)
                .width(5f)
                .color(ContextCompat.getColor(this, R.color.theme_lightblue))
        return map.addPolyline(options)
    }

    // Vertex markers are centred on their point (anchor 0.5, 0.5) and can be dragged when
    // ENABLE_MARKERS_DRAGGING is set.
    private fun createMarker(it: LatLng) = MarkerOptions()
            .position(it)
            .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_vertex))
            .anchor(0.5f, 0.5f)
            .draggable(ENABLE_MARKERS_DRAGGING)


    // Shows the current radius, and makes tapping the text open a number-picker dialog for
    // entering the radius directly.
    private fun setRadiusBar() {
        val radiusText = findViewById<TextView>(R.id.txtRadiusNumber)
        radiusText.text = getRadiusString(viewModel.circularRadius)
        findViewById<TextView>(R.id.txtRadiusNumber).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(view: View) {
                val rootView = this@NewPoiActivity
                val npckrView = View.inflate(rootView, R.layout.time_dialog_layout, null)
                val npckrRadius = npckrView.findViewById<NumberPicker>(R.id.npckrRadius)
                // The picker only offers 10 to 5000 metres, matching the lower bound kept by the
                // down button.
                npckrRadius.maxValue = 5000
                npckrRadius.minValue = 10
                npckrRadius.value = viewModel.circularRadius
                npckrRadius.isFocusable = true
                npckrRadius.isFocusableInTouchMode = true
                AlertDialog.Builder(this@NewPoiActivity)
                        .setView(npckrView)
                        .setTitle(R.string.modify_radius)
                        .setPositiveButton(R.string.ok, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, flags: Int) {
                                val newRadius: Int = npckrRadius.value
                                if (newRadius < 10) {
                                    Toast.makeText(this@NewPoiActivity, R.string
                                            .radius_low_error, Toast.LENGTH_SHORT).show()

                                } else {
                                    // The old circle is removed before the new one is added, so
                                    // only one radius circle is on the map at a time.
                                    viewModel.circularRadius = newRadius
                                    removeCircular()
                                    val radiusText = findViewById<TextView>(R.id.txtRadiusNumber)
                                    radiusText.text = getRadiusString(viewModel.circularRadius)
                                    circularGeofence = map.addCircle(CircleOptions()
                                            .center(viewModel.circularPoint)
                                            .radius(viewModel.circularRadius.toDouble())
                                            .fillColor(ContextCompat.getColor(this@NewPoiActivity,
                                                    R.color
                                                    .lightblue_semi_transparent))
                                            .strokeColor(ContextCompat.getColor(this@NewPoiActivity,
                                                    R.color.theme_lightblue))
                                            .strokeWidth(3f))
                                }
                            }
                        })
                        .setNeutralButton(R.string.cancel, null)
                        .show()
            }
        })
    }

    // Builds the label text, for example "<radius label>: 150 <metres label>" for a radius of 150.
    internal fun getRadiusString(radius: Int): String {
        return "${getString(R.string.radius)}: $radius ${getString(R.string.meters)}"
    }

    private fun setupButtons() {
        findViewById<Button>(R.id.btnRadiusUp).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // There is no upper bound here; each press adds radiusDif, even beyond the
                // picker's 5000 maximum.
                viewModel.circularRadius += radiusDif
                setNewRadius()
            }
        })
        findViewById<Button>(R.id.btnRadiusDown).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Keeps the radius at 10 or more. From 25 it goes to 15, from 20 to 10, and from
                // 15 it snaps to 10.
                if (viewModel.circularRadius >= 20) {
                    viewModel.circularRadius -= radiusDif
                } else {
                    viewModel.circularRadius = 10
                }
                setNewRadius()
            }
        })

        findViewById<Button>(R.id.btnCircular).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                switchToCircularRefPoint()
            }
        })
        findViewById<Button>(R.id.btnPolygonal).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                switchToPolygonalRefPoint()
            }
        })
    }

    // Refreshes the radius label, then redraws the circle at the new size around the current
    // centre.
    private fun setNewRadius() {
        val radiusText = findViewById<TextView>(R.id.txtRadiusNumber)
        radiusText.text = "${resources.getString(R.string.radius)}: ${viewModel.circularRadius} ${resources
                .getString(R.string.meters)}"
        removeCircular()
        bindCircularGeofence()
    }

    // Removes any previous circle before adding one for the current centre and radius, so repeated
    // calls never stack circles.
    private fun bindCircularGeofence() {
        removeCircular()
        circularGeofence = map.addCircle(CircleOptions()
                .center(viewModel.circularPoint)
                .radius(viewModel.circularRadius.toDouble())
                .fillColor(ContextCompat.getColor(this, R.color.lightblue_semi_transparent))
                .strokeColor(ContextCompat.getColor(this, R.color.theme_lightblue))
                .strokeWidth(3f))
    }

    // Picks a starting centre for new points: a network or GPS last fix, then the app's own last
    // location, then TrackerActivity.HOME_LOCATION.
    private fun systemLastLocation(): LatLng {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // Without either location permission, the user is sent back to SplashActivity and this
            // activity finishes.
            val intent = Intent(this, SplashActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            finish()
            // A value is still returned so that onCreate can finish assigning circularPoint while
            // the activity closes.
            return TrackerActivity.HOME_LOCATION
        }

        var lastLocation: LatLng? = null
        try {
            val locationManager: LocationManager = getSystemService(Context.LOCATION_SERVICE)
                    as LocationManager
            val gpsPermission = LocationManager.GPS_PROVIDER
            val lastLocationFromGPS = locationManager.getLastKnownLocation(gpsPermission)
            val lastKnownFromNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            // A network fix is used only when isBetterLocation prefers it; otherwise a GPS fix is
            // used if one exists.
            if (lastKnownFromNetwork != null && isBetterLocation(lastKnownFromNetwork,
                            lastLocationFromGPS)) {
                lastLocation = LatLng(lastKnownFromNetwork.latitude, lastKnownFromNetwork.longitude)
            } else if (lastLocationFromGPS != null) {
                lastLocation = LatLng(lastLocationFromGPS.latitude, lastLocationFromGPS.longitude)
            } else {
                // ask to Application
                val trackerApp = application as TrackerApp
                // Falls back to the location the application object keeps when neither provider
                // has a last known fix.
                val location: Location? = trackerApp.getLastLocation()
                location?.let {
                    val networkMsg: Location? = it
                    lastLocation = LatLng(networkMsg!!.latitude,
                            networkMsg.longitude)
                }
            }
        } catch (e: IllegalArgumentException) {
            Log.wtf("Failed to get last location", e)
        } catch (e: SecurityException) {
            Log.wtf("Failed to get last location", e)
        }
        return lastLocation ?: TrackerActivity.HOME_LOCATION
    }

    // The network fix wins when there is no GPS fix, when it is more than 30 000 ms newer, or when
    // it has a smaller accuracy radius. For example, network accuracy 20 against GPS accuracy 50
    // at the same time picks network.
    private fun isBetterLocation(coarseLocation: Location, gpsLocation: Location?): Boolean {
        return gpsLocation == null
                || coarseLocation.time - gpsLocation.time > 30 * 1000
                || coarseLocation.accuracy < gpsLocation.accuracy
    }

    // Shows the circle editor: selects tab 0, clears both shapes, draws the circle, zooms to it,
    // and fades in the radius controls.
    private fun switchToCircularRefPoint() {
        invalidateOptionsMenu()
        findViewById<TabLayout>(R.id.tabs).getTabAt(0)?.select()
        removePolygonal()
        removeCircular()

        circularGeofence = map.addCircle(CircleOptions()
                .center(viewModel.circularPoint)
                .radius(viewModel.circularRadius.toDouble())
                .fillColor(ContextCompat.getColor(this, R.color.lightblue_semi_transparent))
                .strokeColor(ContextCompat.getColor(this, R.color.theme_lightblue))
                .strokeWidth(3f))

        // The zoom is derived from the radius through getZoomLevel, so larger circles open further
        // out.
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(viewModel.circularPoint,
                getZoomLevel(viewModel.circularRadius))
        map.moveCamera(cameraUpdate)

        val radiusLayout: CardView = findViewById(R.id.radiusLayout)
        // The fade-in runs only when the controls are hidden, so repeated switches do not replay
        // it.
        if (radiusLayout.visibility != View.VISIBLE) {
            val animation: Animation = AlphaAnimation(0.0f, 1.0f)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime)
                    .toLong()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    val radiusLayout: CardView = findViewById(R.id.radiusLayout)
                    radiusLayout.visibility = View.VISIBLE
                }

                override fun onAnimationEnd(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            findViewById<CardView>(R.id.radiusLayout).startAnimation(animation)
        }

        val txtInstrunctions = findViewById<TextView>(R.id.txtInstructions)
        txtInstrunctions.text = getText(R.string.circular_instructions)
        viewModel.poiType = GeofenceType.CIRCULAR
    }

    // Passes the radius where diameterToZoom takes a span, then subtracts one level. A radius of
    // 100 gives about 17.82 - 1 = 16.82.
    private fun getZoomLevel(radius: Int): Float {
        return diameterToZoom(radius.toDouble()) - 1
    }

    // Shows the polygon editor: selects tab 1, clears both shapes, hides the radius controls,
    // frames the camera, and redraws stored vertices.
    private fun switchToPolygonalRefPoint() {
        invalidateOptionsMenu()
        findViewById<TabLayout>(R.id.tabs).getTabAt(1)?.select()
        removeCircular()
        removePolygonal()

        val radiusLayout: CardView = findViewById(R.id.radiusLayout)
        if (radiusLayout.visibility == View.VISIBLE) {
            val animation: Animation = AlphaAnimation(1.0f, 0.0f)
            animation.duration = resources.getInteger(android.R.integer.config_shortAnimTime)
                    .toLong()
            animation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {
                    val radiusLayout: CardView = findViewById(R.id.radiusLayout)
                    radiusLayout.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animation?) {}
                override fun onAnimationRepeat(animation: Animation?) {}
            })
            findViewById<CardView>(R.id.radiusLayout).startAnimation(animation)
        }

        val txtInstructions = findViewById<TextView>(R.id.txtInstructions)
        txtInstructions.text = getText(R.string.polygon_instructions)
        viewModel.poiType = GeofenceType.POLYGONAL

        // bounds() returns non-null here because the list was just checked to be non-empty. The
        // camera fits all vertices with 80 dp of padding on the screen-sized viewport.
        if (viewModel.points.isNotEmpty()) {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    viewModel.points.bounds()!!,
                    width,
                    height,
                    dip(80)))
        } else {
            val cameraUpdate = CameraUpdateFactory.newLatLngZoom(viewModel.circularPoint,
                    getZoomLevel(viewModel.circularRadius))
            map.moveCamera(cameraUpdate)
        }

        // Redraws markers and the outline from the stored points. removePolygonal above already
        // cleared the old markers, so they are not duplicated.
        drawMarkers(viewModel.points)
        drawPolygon(viewModel.points)
    }

    private fun drawMarkers(points: List<LatLng>) {
        points.forEach {
            val marker: MarkerOptions = createMarker(it)
            val addMarker: Marker = map.addMarker(marker)!!
            polygonMarkers.add(addMarker)
        }
    }

    // Also called from the radius dialog. It is a no-op when no circle is drawn.
    internal fun removeCircular() {
        circularGeofence?.remove()
        circularGeofence = null
    }

    // Clears the model's vertices as well as the drawings, unlike removePolygonal, which leaves
    // the points for redrawing.
    private fun resetPolygonalGeofence() {
        viewModel.points.clear()
        removePolygonal()
    }

    // Removes only map objects. viewModel.points are kept, so switching back to polygon mode can
    // redraw them.
    private fun removePolygonal() {
        closedPolygon?.remove()
        closedPolygon = null
        polygonalPath?.remove()
        polygonalPath = null
        polygonMarkers.forEach { it.remove() }
        polygonMarkers.clear()
    }

    // A tap adds a vertex in polygon mode, or moves the circle's centre in circular mode.
    override fun onMapClick(latLng: LatLng) {
        if (viewModel.poiType == GeofenceType.POLYGONAL) {
            addPoligonalPoint(latLng)
        } else if (viewModel.poiType == GeofenceType.CIRCULAR) {
            viewModel.circularPoint = latLng
            bindCircularGeofence()
        }
    }

    // The marker and the point are appended together, keeping polygonMarkers and viewModel.points
    // in the same order. The menu is then refreshed because Next may become valid.
    private fun addPoligonalPoint(latLng: LatLng) {
        val markerOption = createMarker(latLng)

        val marker: Marker = map.addMarker(markerOption)!!
        polygonMarkers.add(marker)
        viewModel.points.add(latLng)
        invalidateOptionsMenu()
        drawPolygon(viewModel.points)
    }

    // From three points up, the first point is repeated to close the ring. Fill is drawn only when
    // the closed list has more than three entries. For example, points A, B, C become A, B, C, A
    // with a fill, while A, B stays an open line with no fill.
    private fun drawPolygon(polygons: MutableList<LatLng>, fill: Boolean = true) {
        val closedPoints = ArrayList<LatLng>()
        closedPoints.addAll(polygons)
        if (polygons.size >= 3) {
            closedPoints.add(polygons[0])
        }
        closedPolygon?.remove()

        if (fill && closedPoints.size > 3) {
            closedPolygon = createPolygon(closedPoints)
        }

        // The polyline is created once and then updated in place. removePolygonal resets it to
        // null so the next call creates a new one.
        if (polygonalPath == null) {
            polygonalPath = createPolyline(closedPoints)
        } else {
            polygonalPath?.points = closedPoints
        }
    }

    // The fill polygon's stroke gets alpha 0, so the visible edge comes only from the polyline.
    private fun createPolygon(closedPoints: ArrayList<LatLng>): Polygon {
        val color = ContextCompat.getColor(this, R.color.lightblue_semi_transparent)
        val pink: Int = Color.argb(
                0, // fully transparent stroke
                Color.red(color),
                Color.green(color),
                Color.blue(color))
        return map.addPolygon(PolygonOptions()
                .addAll(closedPoints)
                .fillColor(color)
                .strokeColor(pink))
    }

    // While dragging, only the outline follows the markers; the filled polygon is removed until
    // the drag ends.
    override fun onMarkerDragStart(marker: Marker) {
        val coordinates = polygonMarkers.mapTo(ArrayList(polygonMarkers.size)) { it.position }
        drawPolygon(coordinates, fill = false)
    }

    override fun onMarkerDrag(marker: Marker) {
        val coordinates = polygonMarkers.mapTo(ArrayList(polygonMarkers.size)) { it.position }
        drawPolygon(coordinates, fill = false)
    }

    // At the end of a drag, the fill is restored and the model's points are replaced with the
    // markers' new positions, in marker order.
    override fun onMarkerDragEnd(marker: Marker) {
        val coordinates = polygonMarkers.mapTo(ArrayList(polygonMarkers.size)) { it.position }
        drawPolygon(coordinates)
        viewModel.points = coordinates.toMutableList()
    }


    // REFERENCE_POINT and IS_EDIT_MODE serve both as intent extra keys and as saved-state keys.
    // IMAGES is used for saved state only.
    companion object {
        const val PICK_CONTACT_REQUEST = 0
        const val REQUEST_READ_CONTACTS = 3
        const val REQUEST_POI_GROUP = 4

        const val ENABLE_MARKERS_DRAGGING = true
        const val REFERENCE_POINT = "reference_point"
        const val IMAGES = "images"
        const val IS_EDIT_MODE = "is_edit"

        const val GEOFENCE_GROUP = "geofence_group"
    }
}
