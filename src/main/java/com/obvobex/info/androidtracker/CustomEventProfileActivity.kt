/*
 * Shows one stored custom event as a profile screen: a map with a marker at the event's location,
 * plus a bottom sheet with its reason, group, date, photo, signature, comment, coordinates and
 * guid. onCreate reads the event id from the intent and starts a background load of the event and
 * its reason. At the same time it asks the map view for its map asynchronously. Either result can
 * arrive first, so both paths call tryToAddStuffIntoMap, which acts only once both are present.
 * That step then loads the POI from the local store or the API, fits the camera to its shape and
 * builds its geofence overlay, which is drawn when onOverlayReady fires.
 */
package com.obvobex.info.androidtracker

import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import com.obvobex.info.androidtracker.utils.saveInstanceState
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CustomEventEntity
import com.obvobex.info.androidtracker.db.CustomEventReasonEntity
import com.obvobex.info.androidtracker.db.DbCustomEventReasonsRepository
import com.obvobex.info.androidtracker.db.DbCustomEventsRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.overlays.DrawableGeofence
import com.obvobex.info.androidtracker.overlays.DrawableMapOverlay
import com.obvobex.info.androidtracker.overlays.ReadyToDrawCallback
import com.obvobex.info.androidtracker.utils.RoundedCornersTransform

import info.obvobex.formslib.utils.ImageUtils
import info.obvobex.lib.jobs.parseColor
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarkerOptions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_custom_event_profile.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip

class CustomEventProfileActivity : AppCompatActivity(), ReadyToDrawCallback, Maps.OnMapReadyListener {

    companion object {
        /**
         * Intent key for the event's row id; a missing key reads as -1, which closes the screen.
         */
        const val EXTRA_CUSTOM_EVENT_ID = "extra_custom_event_id"
    }

    /**
     * Null until loadEvent finishes; tryToAddStuffIntoMap and loadPoi both read it.
     */
    private var customEventEntity: CustomEventEntity? = null
    private lateinit var bottomSheet: BottomSheetBehavior<NestedScrollView>

    /**
     * Null until onMapReady, so every use of it checks for null first.
     */
    private var map: Maps? = null

    /**
     * Kept after loadPoi succeeds so bottom sheet state changes can reframe the camera around it.
     */
    private var poi: Poi? = null

    /**
     * Set the first time both the map and the event are present, so the marker and the POI load
     * happen once even though two callers reach tryToAddStuffIntoMap.
     */
    private var loaded = false

    /**
     * Main-thread coroutines, cancelled in onDestroy so pending loads stop before the views they
     * update go away.
     */
    private val scope = MainScope()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_event_profile)
        setSupportActionBar(toolbar)

        val extras = intent.extras
        // A null result means the intent has no extras at all; -1 means the key is absent.
        val customEventId = extras?.getLong(EXTRA_CUSTOM_EVENT_ID, -1)

        if (customEventId == null || customEventId == -1L) {
            finish()
            return
        }

        // The load runs in the scope's coroutine, so its result may come before or after the map
        // is ready.
        loadEvent(customEventId)

        // Map view state is kept under "MapViewBundleKey", the same key onSaveInstanceState
        // writes.
        var mapViewBundle: Bundle? = null
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle("MapViewBundleKey")
        }

        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            savedInstanceState?.putBundle("MapViewBundleKey", mapViewBundle)
        }

        mapView.onCreate(mapViewBundle)
        mapView.getMapAsync(this)

        setUpBottomSheet()
    }

    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.saveInstanceState(outState, "MapViewBundleKey")
    }

    override fun onDestroy() {
        // The scope is cancelled first so no coroutine resumes against a destroyed activity or map
        // view.
        scope.cancel()
        super.onDestroy()
        mapView.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both database reads run on the IO dispatcher, and the views are updated back on the main
     * thread.
     */
    private fun loadEvent(id: Long) = scope.launch {
        val eventReasonPair: Pair<CustomEventEntity?, CustomEventReasonEntity?> = withContext(Dispatchers.IO) {
            val db  = AppDB.getInstance(this@CustomEventProfileActivity)
            val customEventDao = db.customEventDao()
            val customEventReasonDao = db.customEventReasonsDao()
            val repository = DbCustomEventsRepository(customEventDao)
            val reasonsRepository = DbCustomEventReasonsRepository(customEventReasonDao)

            val event = repository.getById(id)
            // The reason lookup receives the event's reasonId, which is null when the event itself
            // was not found.
            val reason = reasonsRepository.getById(event?.reasonId)
            event to reason
        }

        val (event, reason) = eventReasonPair

        // An id with no stored event shows a toast and closes the screen.
        if (event == null) {
            Toast.makeText(this@CustomEventProfileActivity, R.string.check_in_info_not_found, Toast.LENGTH_LONG).show()
            finish()
            return@launch
        }

        customEventEntity = event
        populate(event, reason)
        tryToAddStuffIntoMap()
    }

    private fun setUpBottomSheet() {
        bottomSheet = BottomSheetBehavior.from(routePoiProfileContent)
        bottomSheet.state = BottomSheetBehavior.STATE_EXPANDED

        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, slideOffset: Float) {
                // Grow the map's bottom padding from the peek height up to the expanded sheet height
                map?.setPadding(
                    0,
                    0,
                    0,
                    (slideOffset * (dip(290) - bottomSheet.peekHeight) + bottomSheet.peekHeight).toInt()
                )
                // hideableData fades in step with the sheet: fully visible when expanded (offset
                // 1) and transparent at peek (offset 0).
                hideableData.alpha = slideOffset
            }

            // A state change alters how much map is visible, so the camera is refitted to the POI
            // once one has loaded.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                poi?.let {
                    adjustMapToPoi(it)
                }
            }
        })
    }

    /**
     * Fills the sheet from the event; the toolbar shows the reason's name, or a generic title when
     * there is no reason.
     */
    private suspend fun populate(
        event: CustomEventEntity,
        reason: CustomEventReasonEntity?
    ) {
        toolbar.title = reason?.name ?: getString(R.string.custom_event)

        val module = PoiModule(this)
        val poiGroupRepository = module.poiGroupRepository

        // The group is looked up by both its local id and its server id.
        val group = poiGroupRepository.getPoiGroup(event.poiGroupLocalId, event.poiGroupId)
        if (group != null) {
            txtGroupName.text = group.name
            // A group color that cannot be parsed falls back to the poi_without_group color.
            val parsedColor = group.color.parseColor(this, R.color.poi_without_group)
            imgGroup.setColorFilter(parsedColor)
            imgTack.setColorFilter(parsedColor)
        } else {
            imgTack.setColorFilter(Color.GRAY)
            imgGroup.visibility = View.GONE
            txtGroupName.visibility = View.GONE
        }

        // The format gives a two-digit day, the full month name in the device locale, the year, a
        // bullet, and 24-hour time.
        val formatDate = SimpleDateFormat("dd/MMMM/yyyy • HH:mm", Locale.getDefault())
        txtDateAndTime.text = formatDate.format(Date(event.timestamp))

        txtTitle.text = event.poiName

        val photoPath = event.photoPath
        // The photo is stored as a file path, while the signature below is a URI string.
        if (!photoPath.isNullOrBlank()) {
            Picasso.get()
                .load(File(photoPath))
                .fit()
                .centerCrop()
                .transform(RoundedCornersTransform(dip(8)))
                .into(imgPhoto)

            imgPhoto.setOnClickListener {
                startActivity(PhotoActivity.intent(this, event.poiName, photoPath))
            }
        } else {
            imgPhoto.visibility = View.GONE
        }

        val signaturePath = event.signaturePath
        if (!signaturePath.isNullOrBlank()) {
            imgSignature.visibility = View.VISIBLE
            val uri = Uri.parse(signaturePath)

            Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .transform(RoundedCornersTransform(dip(8)))
                .into(imgSignature)

            imgSignature.setOnClickListener {
                // Clicking resolves the signature URI to a file path before opening it in
                // PhotoActivity.
                val path = ImageUtils.getRealPathFromUri(this, uri).toString()
                startActivity(PhotoActivity.intent(this, event.poiName, path))
            }
        } else {
            imgSignature.visibility = View.GONE
        }

        // TextUtils.isEmpty is true for null or empty text, so a comment made only of spaces is
        // still shown.
        if (!TextUtils.isEmpty(event.comment)) {
            txtComment.text = event.comment
            txtComment.visibility = View.VISIBLE
            imgComment.visibility = View.VISIBLE
        } else {
            txtComment.visibility = View.GONE
            imgComment.visibility = View.GONE
        }

        val latLngString = LatLng(event.locationLatitude, event.locationLongitude).toLatLngString()
        txtLatLng.text = latLngString

        txtGUID.text = event.guid
    }

    /**
     * Adds the marker only when the map is ready, the event is loaded and this has not already
     * run; it sets loaded before drawing so a second call does nothing.
     */
    private fun tryToAddStuffIntoMap() {
        val map = map
        val customEventEntity = customEventEntity
        if (map != null && customEventEntity != null && !loaded) {
            loaded = true
            val point = LatLng(customEventEntity.locationLatitude, customEventEntity.locationLongitude)
            // An anchor of (0.5, 0.75) places the point at the icon's horizontal center, three
            // quarters of the way down.
            map.addMarker(CommonMarkerOptions(                position = point,
                title = getString(R.string.checked_in_here),
                icon = BitmapFactory.decodeResource(resources, R.drawable.stsa_location_icon),
                anchor = 0.5f to 0.75f
            ))
            // Zoom 17 is the first view; adjustMapToPoi reframes it once the POI arrives.
            map.moveCamera(point, 17f)

            loadPoi()
        }
    }

    /**
     * The starting bottom padding of 290dp equals the expanded height used in onSlide, since the
     * sheet starts expanded.
     */
    override fun onMapReady(map: Maps) {
        map.setZoomControlsEnabled(true)
        map.setMapType((application as TrackerApp).getMapKitType())
        map.setPadding(0, 0, 0, dip(290))
        this.map = map

        tryToAddStuffIntoMap()
    }

    private fun loadPoi() = scope.launch {
        val tmpPoi = withContext(Dispatchers.IO) {
            // Returns null when no event is loaded, which skips both the POI lookup and the
            // overlay.
            val customEventEntity = customEventEntity ?: return@withContext null
            val poiModule = PoiModule(applicationContext)
            val repository = poiModule.poiRepository
            val poi = repository.getPoi(customEventEntity.poiIdLocal, customEventEntity.poiId)

            // Fall back to the server when the POI is not stored locally
            if (poi == null && customEventEntity.poiId != null)
                (applicationContext as TrackerApp).api.getSingleRefPoint(customEventEntity.poiId)
            else
                poi
        }

        // If neither the local store nor the API returned a POI, the camera stays at the marker's
        // zoom.
        if (tmpPoi != null) {
            poi = tmpPoi
            adjustMapToPoi(tmpPoi)

            // The activity implements ReadyToDrawCallback, and the finished geofence overlay is
            // drawn through onOverlayReady.
            val geofence = DrawableGeofence(this@CustomEventProfileActivity, Handler(), tmpPoi)
            geofence.compute(this@CustomEventProfileActivity)
        }
    }

    private fun adjustMapToPoi(tmpPoi: Poi) {
        val map = map
        if (map != null) {
            val boundsBuilder = LatLngBounds.Builder()

            // For a circle, points at one radius due north, east, south and west of the center
            // bound it. For example, a 50 m radius gives a box about 100 m across each way.
            if (tmpPoi.isCircular) {
                val center = LatLng(tmpPoi.latitude, tmpPoi.longitude)

                boundsBuilder.include(SphericalUtil.computeOffset(center, tmpPoi.radius, 0.0))
                    .include(SphericalUtil.computeOffset(center, tmpPoi.radius, 90.0))
                    .include(SphericalUtil.computeOffset(center, tmpPoi.radius, 180.0))
                    .include(SphericalUtil.computeOffset(center, tmpPoi.radius, 270.0)).build()
            } else {
                // A polygon needs at least one vertex, because LatLngBounds.Builder.build() fails
                // when no point was included.
                for (point in tmpPoi.vertices) {
                    boundsBuilder.include(point)
                }
            }

            val displayWidth = resources.displayMetrics.widthPixels
            val displayHeight = resources.displayMetrics.heightPixels

            // The fit uses the full display size as the map's size, with 24dp of margin around the
            // bounds.
            map.moveCamera(boundsBuilder.build(), displayWidth, displayHeight, dip(24))
        }
    }

    override fun onOverlayReady(drawableMapOverlay: DrawableMapOverlay?) {
        // The overlay is drawn on the current map, which is null if the map is not yet ready.
        drawableMapOverlay?.draw(map)
    }
}
