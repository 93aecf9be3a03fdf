/*
 * Shows one stored check-in, whose id comes from the launching intent's extras. The activity reads
 * the check-in from the app database on an IO thread, fills the toolbar, text and image views, and
 * forwards its lifecycle to a MapView. The marker step needs both the map and the check-in, which
 * can arrive in either order, so both paths call tryToAddStuffIntoMap and the loaded flag lets it
 * run once. That step then loads the matching Poi, fits the camera to its bounds and computes a
 * geofence overlay, which comes back through onOverlayReady to be drawn. Sliding the bottom sheet
 * resizes the map's bottom padding.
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
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.maps.android.SphericalUtil
import com.obvobex.info.androidtracker.utils.saveInstanceState
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.overlays.DrawableGeofence
import com.obvobex.info.androidtracker.overlays.DrawableMapOverlay
import com.obvobex.info.androidtracker.overlays.ReadyToDrawCallback
import com.obvobex.info.androidtracker.utils.RoundedCornersTransform

import info.obvobex.formslib.utils.ImageUtils
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarkerOptions

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_check_in_profile.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.dip
import info.obvobex.lib.jobs.parseColor

class CheckInProfileActivity : AppCompatActivity(), ReadyToDrawCallback, Maps.OnMapReadyListener {

    /**
     * Assigned in setUpBottomSheet, which runs only after a valid id was read in onCreate.
     */
    private lateinit var bottomSheet: BottomSheetBehavior<NestedScrollView>

    private var mMap: Maps? = null
    private var mLocation: LatLng? = null
    private var mPoi: Poi? = null
    private var mCheckIn: CheckIn? = null
    /**
     * Becomes true the first time tryToAddStuffIntoMap has both the map and the check-in, so the
     * marker and POI load happen once.
     */
    private var loaded: Boolean = false

    /**
     * -1 marks "no check-in"; onCreate finishes the activity when it sees this value.
     */
    internal var checkInId: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_check_in_profile)
        setSupportActionBar(toolbar)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val extras = intent.extras
        if (extras != null) {
            checkInId = extras.getLong(EXTRA_CHECK_IN_ID)

            if (checkInId != -1L) {
                // Set Profile Data...
                loadCheckIn(checkInId)

                // Set Map
                var mapViewBundle: Bundle? = savedInstanceState?.getBundle("MapViewBundleKey")
                // With no saved state a fresh Bundle is used; the putBundle call does nothing when
                // savedInstanceState is null.
                if (mapViewBundle == null) {
                    mapViewBundle = Bundle()
                    savedInstanceState?.putBundle("MapViewBundleKey", mapViewBundle)
                }
                // MapView.onCreate must run before getMapAsync; onMapReady is called back later,
                // possibly before or after loadCheckIn finishes.
                mapView.onCreate(mapViewBundle)
                mapView.getMapAsync(this)

                setUpBottomSheet()

            } else {
                finish()
            }
        } else {
            finish()
        }
    }

    private fun setUpBottomSheet() {
        bottomSheet =
            BottomSheetBehavior.from(routePoiProfileContent).apply {
                state = BottomSheetBehavior.STATE_EXPANDED
            }
        bottomSheet.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(view: View, slideOffset: Float) {
                mMap?.let {
                    // Interpolate the map's bottom padding between the peek height and the expanded sheet height
                    val bottomPadding = (dip(290) - bottomSheet.peekHeight) * slideOffset + bottomSheet.peekHeight
                    it.setPadding(0, 0, 0, bottomPadding.toInt())
                }

                // Fades the extra details out as the sheet collapses and in as it expands.
                hideableData.alpha = slideOffset
            }

            // On every sheet state change, the camera is refitted to the POI once loadPoi has set
            // mPoi.
            override fun onStateChanged(view: View, newState: Int) {
                if(mPoi != null){
                    adjustMapToPoi(mPoi!!)
                }else if(mLocation != null) {
                    mMap?.let {
                        val zoom = mMap?.cameraPosition?.zoom ?: 17f
                        it.animateCamera(mLocation!!, zoom)
                    }
                }
            }
        })
    }

    /**
     * The scope is bound to the main thread, so only the database read runs on IO and the views
     * are touched on the UI thread. A missing row shows a toast and closes the screen.
     */
    private fun loadCheckIn(checkInId: Long) {
        mLoadCheckInScope.launch {
            val checkIn = withContext(Dispatchers.IO) { AppDB.getInstance(this@CheckInProfileActivity).checkInDao().loadById(checkInId) }
            if (checkIn != null) {
                this@CheckInProfileActivity.mCheckIn = checkIn
                this@CheckInProfileActivity.populate(checkIn)
                this@CheckInProfileActivity.tryToAddStuffIntoMap()
            } else {
                val toast = Toast.makeText(this@CheckInProfileActivity, R.string.check_in_info_not_found, Toast.LENGTH_LONG)
                toast.show()
                this@CheckInProfileActivity.finish()
            }
        }
    }

    private suspend fun populate(checkIn: CheckIn) {
        // Each check-in type gets its own subtitle, toolbar colour and darker status-bar colour.
        // Any type other than EFFECTIVE or NOT_EFFECTIVE falls to the dark blue branch with an
        // empty subtitle.
        if (checkIn.type == CheckIn.Type.EFFECTIVE) {
            toolbar.subtitle = getString(R.string.effective)
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
            window.run {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor =
                    ContextCompat.getColor(this@CheckInProfileActivity, R.color.green_dark)
            }
        } else if (checkIn.type == CheckIn.Type.NOT_EFFECTIVE) {
            toolbar.subtitle = getString(R.string.not_effective)

            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_pink))
            window.run {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor =
                    ContextCompat.getColor(this@CheckInProfileActivity, R.color.theme_pink_opaque)
            }
        } else {
            toolbar.subtitle = ""
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.theme_darkblue))
            window.run {
                addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                statusBarColor =
                    ContextCompat.getColor(this@CheckInProfileActivity, R.color.theme_darkblue_opaque)
            }
        }

        // The group is looked up by both its local and remote ids. An unparsable group colour
        // falls back to R.color.poi_without_group.
        val poiGroupRepository: LibraryPoiGroupRepository = PoiModule(this).poiGroupRepository
        val group = poiGroupRepository.getPoiGroup(checkIn.poiGroupLocalId, checkIn.poiGroupId)
        if (group != null) {
            val color = group.color.parseColor(this@CheckInProfileActivity, R.color.poi_without_group)
            txtGroupName.text = group.name
            imgGroup.setColorFilter(color)
            imgTack.setColorFilter(color)
        } else {
            // Without a group, the tack turns grey and the group name and icon are removed from
            // the layout.
            imgTack.setColorFilter(Color.GRAY)
            imgGroup.visibility = View.GONE
            txtGroupName.visibility = View.GONE
        }

        // Day, full month name in the default locale, year, then 24-hour time.
        txtDateAndTime.text = SimpleDateFormat(
            "dd/MMMM/yyyy • HH:mm",
            Locale.getDefault()
        ).format(Date(checkIn.timestamp))
        txtTitle.text = checkIn.poiName

        if (checkIn.photoPath.isNullOrBlank()) {
            imgPhoto.visibility = View.GONE
        } else {
            // The photo is a local file path. Tapping the thumbnail opens PhotoActivity with that
            // path.
            Picasso.get()
                .load(File(checkIn.photoPath ?: ""))
                .fit()
                .centerCrop()
                .transform(RoundedCornersTransform(dip(8)))
                .into(imgPhoto)

            imgPhoto.setOnClickListener {
                startActivity(PhotoActivity.intent(this, checkIn.poiName, checkIn.photoPath ?: ""))
            }
        }

        if (checkIn.signatureUriPath.isNullOrBlank()) {
            imgSignature.visibility = View.GONE
        } else {
            // Set visible explicitly, unlike the photo branch. The signature is stored as a URI
            // string, so the tap handler converts it to a file path through ImageUtils before
            // opening PhotoActivity.
            imgSignature.visibility = View.VISIBLE
            val uri = Uri.parse(checkIn.signatureUriPath ?: "")
            Picasso.get()
                .load(uri)
                .fit()
                .centerCrop()
                .transform(RoundedCornersTransform(dip(8)))
                .into(imgSignature)

            imgSignature.setOnClickListener {
                val photopath: String =
                    ImageUtils.getRealPathFromUri(this@CheckInProfileActivity, uri).toString()

                startActivity(PhotoActivity.intent(this@CheckInProfileActivity, checkIn.poiName, photopath))
            }

        }

        // TextUtils.isEmpty treats both null and "" as empty, so a whitespace-only comment is
        // still shown.
        if (!TextUtils.isEmpty(checkIn.comment)) {
            txtComment.text = checkIn.comment
            txtComment.visibility = View.VISIBLE
            imgComment.visibility = View.VISIBLE
        } else {
            txtComment.visibility = View.GONE
            imgComment.visibility = View.GONE
        }

        txtLatLng.text = "${checkIn.locationLatitude}, ${checkIn.locationLongitude}"

        txtGUID.text = checkIn.guid
    }

    /**
     * Each loader has its own Job so onDestroy can cancel both. These initializers run during
     * construction, before onCreate launches anything on the scopes.
     */
    private val mLoadCheckInTask = Job()
    private val mLoadCheckInScope = CoroutineScope(Dispatchers.Main + mLoadCheckInTask)

    private val mLoadPoiTask = Job()
    private val mLoadPoiScope = CoroutineScope(Dispatchers.Main + mLoadPoiTask)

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
        // Saved under the same key that onCreate reads, so the map state survives recreation.
        mapView.saveInstanceState(outState, "MapViewBundleKey")
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back button.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onMapReady(map: Maps) {
        mMap = map
        val app = this.application as TrackerApp

        map.setZoomControlsEnabled(true)
        map.setMapType(app.getMapKitType())
        // The starting padding equals the fully expanded sheet height, matching onSlide at offset
        // 1.
        map.setPadding(0, 0, 0, dip(290))
        tryToAddStuffIntoMap()
    }

    private fun tryToAddStuffIntoMap() {
        val map = this.mMap
        val checkIn = this.mCheckIn
        // Either caller may arrive first. Whichever finds both values non-null sets loaded before
        // continuing, so a later call returns without adding a second marker.
        if (map != null && checkIn != null && !loaded) {
            loaded = true
            val location = LatLng(checkIn.locationLatitude, checkIn.locationLongitude)

            map.addMarker(
                CommonMarkerOptions(
                    position = location,
                    title = getString(R.string.checked_in_here),
                    icon = BitmapFactory.decodeResource(
                        resources,
                        R.drawable.stsa_location_icon
                    ),
                    anchor = Pair(0.5f, 0.75f)
                )
            )

            // Starts at zoom 17 on the check-in. loadPoi may later refit the camera to the POI's
            // bounds.
            map.moveCamera(location, 17f)
            loadPoi()
        }
    }

    /**
     * Reads the check-in again by checkInId instead of using mCheckIn. The POI is looked up in the
     * local repository by local and remote id, then through app.api when the repository returns
     * null.
     */
    private fun loadPoi(){
        mLoadPoiScope.launch {
            val poi: Poi? = withContext(Dispatchers.IO){
                val checkIn = AppDB.getInstance(this@CheckInProfileActivity).checkInDao().loadById(checkInId)
                val app: TrackerApp = this@CheckInProfileActivity.getApplicationContext() as TrackerApp
                if (checkIn == null) {
                    return@withContext null
                }
                val poiRepository = PoiModule(this@CheckInProfileActivity).poiRepository
                poiRepository.getPoi(checkIn.poiIdLocal, checkIn.poiId) ?: app.api.getSingleRefPoint(checkIn.poiId)
            }

            // With no POI, the camera stays on the check-in location and no geofence is drawn.
            poi?.let {
                mPoi = poi
                adjustMapToPoi(poi)
                val drawable = DrawableGeofence(this@CheckInProfileActivity, Handler(), poi)
                // The activity is passed as the ReadyToDrawCallback. Once the shape is computed,
                // onOverlayReady receives it and draws it on mMap.
                drawable.compute(this@CheckInProfileActivity)
            }
        }
    }

    override fun onDestroy() {
        // Both loaders are cancelled before teardown, so their coroutines do not resume and touch
        // views after destruction.
        mLoadPoiTask.cancel()
        mLoadCheckInTask.cancel()
        super.onDestroy()
        mapView.onDestroy()
    }

    private fun adjustMapToPoi(poi: Poi) {
        mMap?.let {
            val builder = LatLngBounds.Builder()

            // A circle is bounded by four points, one radius away at 0, 90, 180 and 270 degrees.
            // The trailing build() result is discarded, but the builder still holds those points.
            if (poi.isCircular) {
                val latLng = LatLng(poi.latitude, poi.longitude)
                builder.include(SphericalUtil.computeOffset(latLng, poi.radius, 0.0))
                    .include(SphericalUtil.computeOffset(latLng, poi.radius, 90.0))
                    .include(SphericalUtil.computeOffset(latLng, poi.radius, 180.0))
                    .include(SphericalUtil.computeOffset(latLng, poi.radius, 270.0))
                    .build()
            } else {
                for (coord in poi.vertices) {
                    // If vertices is empty, builder.build() below throws, because
                    // LatLngBounds.Builder needs at least one included point.
                    builder.include(coord)
                }
            }


            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels

            val bounds = builder.build()
            val padding = dip(24)

            // The bounds are fitted into the full screen size with 24 dp of padding. The map's own
            // bottom padding from the sheet still applies.
            it.moveCamera(bounds, width, height, padding)
        }
    }

    override fun onOverlayReady(drawableMapOverlay: DrawableMapOverlay) {
        // Called after DrawableGeofence.compute finishes. mMap is passed as is and may be null.
        drawableMapOverlay.draw(mMap)
    }

    companion object {
        /**
         * Intent extra key; its value must be the check-in id as a Long.
         */
        const val EXTRA_CHECK_IN_ID: String = "extra_check_in_id"
    }
}
