/*
 * Shows one point of interest on an embedded map, with a bottom sheet for its details, photos and
 * custom fields. The POI passed in the launching intent only supplies ids. PoiViewModel reloads
 * the full record, and LiveData observers bind the views, request the map, colour the group tack
 * and fill the photo strip. Map shapes need both a ready map and the loaded groups, so drawing is
 * attempted from the map-loaded callback and from the groups observer, whichever comes last. The
 * caller's result starts as cancelled, becomes RESULT_OK with the loaded POI, and switches to
 * RESULT_POI_EDITED once an edit succeeds.
 */
package com.obvobex.info.androidtracker.poi

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.transition.TransitionManager

import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obvobex.info.androidtracker.PhotoActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.ViewModelFactory
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.PoiImage
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toLibPoi
import com.obvobex.info.androidtracker.toMapKitType
import com.obvobex.info.androidtracker.tracking.LocationSenderDriver
import com.obvobex.info.androidtracker.utils.saveInstanceState

import info.obvobex.lib.pois.models.PoiJsonSchema
import info.obvobex.lib.pois.models.Poi as libPoi
import info.obvobex.lib.pois.newpoi.CreateOrEditPoiActivityNew
import info.obvobex.lib.jobs.parseColor
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonCircle
import info.obvobex.mapskit.model.CommonPolygon

import kotlinx.android.synthetic.main.activity_poi.*

import org.jetbrains.anko.dip
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivityForResult

class PoiActivity : AppCompatActivity(), Maps.OnMapReadyListener, PhotosAdapter.PhotosAdapterCallbacks {

    private val photosAdapter = PhotosAdapter(this, 5, this)

    /**
     * Assigned in onCreate before any observer can fire; the layout listener, onMapReady and
     * setMapPadding all read its peekHeight.
     */
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<CardView>

    private lateinit var viewModel: PoiViewModel

    /**
     * Stays null until onMapReady, so padding and drawing calls made earlier do nothing.
     */
    private var mMap: Maps? = null
    /**
     * Starts as the POI position and is replaced by the vertex-bounds centre for polygonal POIs.
     */
    private var mapCenter: LatLng? = null
    /**
     * Keeps the last drawn shape so a redraw can remove it first; drawing may run more than once,
     * and without this the overlays would stack.
     */
    private var mCircle: CommonCircle? = null
    private var mPolygon: CommonPolygon? = null
    /**
     * Once set, later POI emissions no longer overwrite the RESULT_POI_EDITED result with
     * RESULT_OK.
     */
    private var poiEdited = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_poi)
        // Default result, so leaving before the POI loads reports a cancel.
        setResult(Activity.RESULT_CANCELED)

        back_button.setOnClickListener { onBackPressed() }

        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetPoiInfo)
        // With fit-to-contents off, the expanded offset below takes effect, keeping the expanded
        // sheet below the status bar with a 16dp gap.
        bottomSheetBehavior.isFitToContents = false
        bottomSheetBehavior.expandedOffset = getStatusBarHeight() + dip(16)
        // A near-zero ratio effectively skips the half-expanded state
        bottomSheetBehavior.halfExpandedRatio = 0.000000001f
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // slideOffset runs from 0 when collapsed to 1 when expanded. The compact header fades
            // out and the expanded views fade in, and the rows below slide up over the space the
            // contact row and the name size change free. For example, name heights of 60 and 40 px
            // at offset 0.5 give a nameHeightDelta of 10. With a 100 px contact row and
            // dip(16)=48, deltaHeight is (100+48)*0.5+10 = 84 px.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                contact_layout.alpha = 1 - slideOffset
                bottom_layout.alpha = slideOffset
                top_directions_button.alpha = 1 - slideOffset
                poi_name_textview.alpha = 1 - slideOffset
                poi_name_textview_2.alpha = slideOffset
                val nameHeightDelta = (poi_name_textview.height - poi_name_textview_2.height) * slideOffset
                poi_group_layout.translationY = -nameHeightDelta
                address.translationY = -nameHeightDelta
                val deltaHeight = (contact_layout.height + dip(16)) * slideOffset + nameHeightDelta
                photos_layout.translationY = -deltaHeight
                bottom_layout.translationY = -deltaHeight
            }
            override fun onStateChanged(bottomSheet: View, newState: Int) {
            }
        })

        viewModel = setUpViewModel()

        // A missing extra or one of another type ends the activity at once; the map is then never
        // created.
        val poi = intent.extras?.getParcelable<Parcelable>("com.obvobex.info.androidtracker.reference_point") as? Poi
                ?: return finish()
        setupMap(savedInstanceState)

        photos_recyclerview.adapter = photosAdapter

        // The loaded data comes back through the observers registered in setUpViewModel.
        viewModel.loadPrefs()
        viewModel.loadPOI(poi.localId, poi.serverId)
    }

    /**
     * The ViewModel is scoped to this activity, so it outlives configuration changes. Each
     * observer is bound to the activity lifecycle.
     */
    private fun setUpViewModel() = ViewModelProvider(this, ViewModelFactory(application as TrackerApp))
            .get(PoiViewModel::class.java)
            .apply {
                // Runs for every non-null POI emission, including reloads after an edit. Each run
                // requests the map again, so onMapReady can run more than once.
                poi.observe(this@PoiActivity) {
                    if (it != null) {
                        if (!poiEdited) {
                            setResult(Activity.RESULT_OK, Intent().putExtra("com.obvobex.info.androidtracker.reference_point", it))
                        }
                        mapView.getMapAsync(this@PoiActivity)
                        invalidateOptionsMenu()
                        bindPOI(it)
                        setupClickListeners(it)
                    }
                }
                editPoiPermission.observe(this@PoiActivity) {
                    if (it != null) {
                        edit_poi_button.isVisible = it
                    }
                }
                // A group matches on the local id or on the server id, and the first match wins; a
                // null id never matches. For example, localGroupId 7 with a null serverGroupId
                // picks the group whose localId is 7. The map colour in getColor matches on
                // serverGroupId alone.
                poiGroups.observe(this@PoiActivity) { groups ->
                    val poi = this.poi.value
                    if (groups != null && poi != null) {
                        val group = groups.firstOrNull {
                            (poi.localGroupId != null && poi.localGroupId == it.localId) || (poi.serverGroupId != null && poi.serverGroupId == it.serverId)
                        }
                        txtPoiGroupName.text = group?.name ?: "N/A"
                        imgTack.setColorFilter(group?.color.parseColor(this@PoiActivity, R.color.poi_without_group))
                        tryToDrawOnMap(groups)
                    }
                }
                images.observe(this@PoiActivity) {
                    if (it != null) {
                        handlePoiImagesResult(it)
                    }
                }
                // Both this observer and bindPOI call populateCustomFields. It returns early until
                // the POI and the schema are both present, so the rows appear after whichever
                // arrives second.
                jsonSchema.observe(this@PoiActivity) {
                    val p = poi.value
                    populateCustomFields(p, it)
                }
                // Finishing here keeps whatever result was set last.
                event.observe(this@PoiActivity) {
                    if (it == PoiEvent.NOT_FOUND) {
                        finish()
                    }
                }
            }

    /**
     * Reads the platform status_bar_height dimension. An identifier of 0 means it is absent, and
     * the height then falls back to the top of the window's visible frame.
     */
    private fun getStatusBarHeight(): Int {
        val resourceId: Int = resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else {
            val r = Rect()
            val w = window
            w.decorView.getWindowVisibleDisplayFrame(r)
            r.top
        }
    }

    /**
     * Setup the map by passing along the savedInstanceState passed to the activity
     * @param savedInstanceState The savedInstanceState provided by the system
     */
    private fun setupMap(savedInstanceState: Bundle?) {
        // Map state lives in a nested bundle under its own key. When there is none, an empty
        // bundle is created and attached to savedInstanceState, if there is one. mapView.onCreate
        // must run before the lifecycle calls forwarded below.
        var mapViewBundle: Bundle? = savedInstanceState?.getBundle("MapViewBundleKey")
        if (mapViewBundle == null) {
            mapViewBundle = Bundle()
            savedInstanceState?.putBundle("MapViewBundleKey", mapViewBundle)
        }
        mapView.onCreate(mapViewBundle)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Passes the same key that setupMap reads back on recreation.
        mapView.saveInstanceState(outState, "MapViewBundleKey")
    }

    /**
     * The map view needs each activity lifecycle event forwarded to it. Only onDestroy forwards
     * before calling super.
     */
    override fun onStart() {
        super.onStart()
        mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
    }

    override fun onStop() {
        super.onStop()
        mapView.onStop()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mapView.onLowMemory()
    }

    private fun bindPOI(poi: Poi) {
        poi_name_textview.text = poi.name
        poi_name_textview_2.text = poi.name
        // A literal "?" address is treated as unknown and hidden, like null.
        address.visibility = if (poi.address == null || poi.address == "?") View.GONE else View.VISIBLE
        address.text = poi.address
        if (poi.contact.isNullOrEmpty()) {
            poi_contact_textview.setText(R.string.no_contact)
            poi_contact_textview.setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.v3_darkgray
                    )
            )
            poi_contact_textview.setCompoundDrawables(null, null, null, null)
            poi_contact_textview_2.setText(R.string.no_contact)
            poi_contact_textview_2.setTextColor(
                    ContextCompat.getColor(
                            this,
                            R.color.v3_darkgray
                    )
            )
            poi_contact_textview_2.setCompoundDrawables(null, null, null, null)
        } else {
            poi_contact_textview.setTextColor(ContextCompat.getColor(this, R.color.theme_blue))
            poi_contact_textview_2.setTextColor(ContextCompat.getColor(this, R.color.theme_blue))
            // Any run of digits, spaces or dashes matches, with an optional country prefix. Every
            // match becomes a dial link, so any contact text that holds a digit takes this branch.
            val phoneNumberRegex = Regex("([(]?\\+?(\\d{1,3})[)]?( ?))?((\\d{1,4})[ -]?)+")
            if (phoneNumberRegex.containsMatchIn(poi.contact)) {
                val spannableString = SpannableString(poi.contact)
                for (match in phoneNumberRegex.findAll(poi.contact)) {
                    // IntRange.last is inclusive while setSpan's end is exclusive, hence the +1.
                    // In "Tel 555-1234" the match covers 4..11, and the span covers 4 to 12.
                    spannableString.setSpan(
                            object : ClickableSpan() {
                                override fun onClick(view: View) {
                                    callPhone(match.value)
                                }
                            },
                            match.range.first,
                            match.range.last + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
                poi_contact_textview.text = spannableString
                // Without LinkMovementMethod the ClickableSpans would get no taps. Both text views
                // share the same SpannableString.
                poi_contact_textview.movementMethod = LinkMovementMethod.getInstance()
                poi_contact_textview_2.text = spannableString
                poi_contact_textview_2.movementMethod = LinkMovementMethod.getInstance()
            } else {
                poi_contact_textview.text = poi.contact
                poi_contact_textview.setTextColor(ContextCompat.getColor(this, R.color.v3_darkgray))
                poi_contact_textview.setCompoundDrawables(null, null, null, null)
                poi_contact_textview_2.text = poi.contact
                poi_contact_textview_2.setTextColor(ContextCompat.getColor(this, R.color.v3_darkgray))
                poi_contact_textview_2.setCompoundDrawables(null, null, null, null)
            }
        }

        if (!TextUtils.isEmpty(poi.remoteId)) {
            txtRemoteIdLabel.isVisible = true
            txtRemoteId.isVisible = true
            txtRemoteId.text = poi.remoteId

            txtRemoteIdLabel_2.isVisible = true
            txtRemoteId_2.isVisible = true
            txtRemoteId_2.text = poi.remoteId
        } else {
            txtRemoteIdLabel.isVisible = false
            txtRemoteId.isVisible = false

            txtRemoteIdLabel_2.isVisible = false
            txtRemoteId_2.isVisible = false
        }

        // Waits for layout so photos_layout has its position. The collapsed peek height is set to
        // that position, so everything above the photos shows. The listener removes itself after
        // one pass, so each bindPOI call adds exactly one.
        bottomSheetPoiInfo.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                bottomSheetBehavior.peekHeight = photos_layout.y.toInt()
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                setMapPadding()
                bottomSheetPoiInfo.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })

        populateCustomFields(poi, viewModel.jsonSchema.value)
    }

    private fun callPhone(phoneNumber: String) {
        // ACTION_DIAL only opens the dialer with the number filled in; no call is placed.
        startActivity(Intent(Intent.ACTION_DIAL).also { it.data = "tel:$phoneNumber".toUri() })
    }

    private fun setupClickListeners(poi: Poi) {
        mapCenter = LatLng(poi.latitude, poi.longitude)
        val directionsClickListener = View.OnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            // The label in parentheses names the pin. For example, 52.1, 4.3 and "Depot" give
            // geo:52.1,4.3?q=52.1,4.3(Depot). When no app resolves the intent, the tap does
            // nothing.
            intent.data = "geo:${poi.latitude},${poi.longitude}?q=${poi.latitude},${poi.longitude}(${poi.name})".toUri()
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(Intent.createChooser(intent, getString(R.string.navigate)))
            }
        }
        top_directions_button.setOnClickListener(directionsClickListener)
        directions_button.setOnClickListener(directionsClickListener)

        edit_poi_button.setOnClickListener {
            // The reply is handled in onActivityResult under REQUEST_EDIT_POI.
            startActivityForResult<CreateOrEditPoiActivityNew>(
                    REQUEST_EDIT_POI,
                    "extra_poi" to poi.toLibPoi()
            )
        }
    }

    private fun populateCustomFields(poi: Poi?, jsonSchema: PoiJsonSchema?) {
        if (poi == null || jsonSchema == null) {
            return
        }
        // Blank values are dropped, and the linked map keeps the POI's field order for display.
        val filteredCustomFields = linkedMapOf<String, String>().apply {
            for ((key, value) in poi.customFields) {
                if (value.isNotBlank()) {
                    put(key, value)
                }
            }
        }

        if (filteredCustomFields.isNotEmpty()) {
            extrasLayout.isVisible = true
            // Clearing first stops repeated calls, from the schema observer and from bindPOI, from
            // duplicating rows.
            extrasLayout.removeAllViews()
            for (entry in filteredCustomFields) {
                val extraView = View.inflate(this, R.layout.poi_extra_layout, null)
                val txtExtraTitle = extraView.find<TextView>(R.id.txtExtraTitle)
                val txtExtraValue = extraView.find<TextView>(R.id.txtExtraValue)
                txtExtraTitle.text = entry.key
                txtExtraValue.text = entry.value

                val properties = jsonSchema.properties
                if (properties.containsKey(entry.key)) {
                    val type = properties[entry.key]?.type
                    // Fields the schema types as boolean show Yes only for the exact string
                    // "true"; any other value shows No. Keys missing from the schema show the raw
                    // value.
                    if (type == "boolean") {
                        txtExtraValue.setText(
                                if (entry.value == "true") R.string.yes else R.string.no
                        )
                    }
                }
                extrasLayout.addView(extraView)
            }
        } else {
            extrasLayout.isVisible = false
        }
    }

    private fun handlePoiImagesResult(images: List<PoiImage>) {
        // Animates the swap from the loading view to the photo list within the sheet.
        TransitionManager.beginDelayedTransition(bottomSheetPoiInfo)
        loading_photos_view.isVisible = false
        photos_recyclerview.isVisible = true
        photos_layout.isVisible = images.isNotEmpty()
        photosAdapter.setData(images)
        if (images.isNotEmpty()) {
            // A non-empty photo strip raises the collapsed sheet by 60dp so the strip shows, and
            // the map padding is moved to match.
            bottomSheetBehavior.peekHeight += dip(60)
            setMapPadding()
        }
    }

    private fun setMapPadding() {
        // The bottom padding equals the peek height, so the camera centres the POI above the
        // collapsed sheet; the top 32dp sits under the back button area.
        mMap?.setPadding(0, dip(32), 0, bottomSheetBehavior.peekHeight)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_EDIT_POI) {
            if (resultCode == Activity.RESULT_OK) {
                // Returns the launching intent, not the edited data, under the custom result code.
                // The flag set next keeps later reloads from replacing this result.
                setResult(RESULT_POI_EDITED, intent)
                poiEdited = true
                val poi = data?.extras?.get("extra_poi") as libPoi?
                if (poi != null) {
                    viewModel.loadPOI(poi.localId, poi.serverId)
                    // The edited POI is reloaded by id, and the observers then rebind the whole
                    // screen.
                    LocationSenderDriver.startService(this)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets an initial camera at zoom 17 on the POI. Scrolling is disabled so the map stays on it,
     * and shape drawing waits until the map has loaded.
     */
    override fun onMapReady(map: Maps) {
        mMap = map
        val bottomPadding = bottomSheetBehavior.peekHeight
        map.setPadding(0, dip(32), 0, bottomPadding)
        viewModel.poi.value?.let {
            map.moveCamera(
                    LatLng(it.latitude, it.longitude),
                    17f
            )
        }
        map.setZoomControlsEnabled(true)
        map.setScrollGesturesEnabled(false)
        map.setMapType((application as TrackerApp).getMapKitType())
        map.setOnMapLoadedCallback(object :
                Maps.MapLoadedListener {
            override fun onMapLoaded() {
                tryToDrawOnMap(viewModel.poiGroups.value)
            }
        })
    }

    /**
     * Needs both the map and the group list; either caller may arrive first, so a missing one just
     * skips. A POI that is neither circular nor polygonal keeps the camera set in onMapReady.
     */
    fun tryToDrawOnMap(groups: List<PoiGroup>?) {
        val map = mMap
        if (map != null && groups != null) {
            val poi = viewModel.poi.value
            adjustMapToPoi(map, poi)
            if (poi?.isCircular == true) {
                drawCircle(poi, groups)
            } else if (poi?.isPolygonal == true) {
                drawPolygon(poi, groups)
            }
        }
    }

    private fun adjustMapToPoi(map: Maps, poi: Poi?) {
        poi?.let {
            val width = resources.displayMetrics.widthPixels
            val height = resources.displayMetrics.heightPixels
            if (poi.isCircular) {
                map.moveCamera(
                        LatLng(poi.latitude, poi.longitude),
                        getZoomLevel(poi.radius)
                )
            } else if (poi.isPolygonal) {
                // LatLngBounds.Builder.build() throws if no point was included, so a polygonal POI
                // must have at least one vertex.
                val bounds = with(LatLngBounds.Builder()) {
                    for (vertex in poi.vertices) {
                        include(vertex)
                    }
                    build()
                }
                mapCenter = bounds.center
                // Fits the bounds into the full screen size with a 20dp margin.
                map.moveCamera(bounds, width, height, dip(20))
            }
        }
    }

    private fun getZoomLevel(radius: Double): Float {
        // Half a zoom level out from diameterToZoom leaves a margin around the circle.
        return diameterToZoom(radius) - 0.5f
    }

    private fun drawCircle(poi: Poi, groups: List<PoiGroup>) {
        val center = LatLng(poi.latitude, poi.longitude)
        val circleOptions = CircleOptions()
                .center(center)
                .radius(poi.radius)
                .fillColor(getColor(poi.serverGroupId, true, groups))
                .strokeColor(getColor(poi.serverGroupId, false, groups))
                .strokeWidth(3f)
        // The previous circle is removed before the new one is added, so only one is ever shown.
        mCircle?.remove()
        mCircle = mMap?.addCircle(circleOptions)
    }

    private fun drawPolygon(poi: Poi, groups: List<PoiGroup>) {
        val polygonOptions = PolygonOptions()
        polygonOptions.addAll(poi.vertices)
        polygonOptions.fillColor(getColor(poi.serverGroupId, true, groups))
        polygonOptions.strokeColor(getColor(poi.serverGroupId, false, groups))
        polygonOptions.strokeWidth(3f)
        mPolygon?.remove()
        mPolygon = mMap?.addPolygon(polygonOptions)
    }

    /**
     * Picks the colour by server group id, falling back to grey_poi when no group matches. Only
     * the alpha differs: a red group gives argb(100,255,0,0) for the fill and argb(255,255,0,0)
     * for the stroke.
     */
    private fun getColor(serverGroupId: Long?, fillColor: Boolean, poiGroups: List<PoiGroup>): Int {
        var color = ContextCompat.getColor(this, R.color.grey_poi)
        // For duplicate server ids, associateBy keeps the last group. A null serverGroupId looks
        // up the null key, so it matches the last group whose serverId is null, if there is one.
        val associatedGroups = poiGroups.associateBy { group -> group.serverId }
        val group = associatedGroups[serverGroupId]
        if (group != null) {
            color = group.color.parseColor(this, R.color.poi_without_group)
        }
        return Color.argb(
                if (fillColor) 100 else 255,
                Color.red(color),
                Color.green(color),
                Color.blue(color)
        )
    }

    /**
     * The POI name may be null here when no POI has loaded yet.
     */
    override fun imageClicked(image: PoiImage) {
        val poi = viewModel.poi.value
        startActivity(
                PhotoActivity.uriIntent(
                        this@PoiActivity,
                        poi?.name,
                        image.uri
                )
        )
    }

    override fun moreClicked(images: List<PoiImage>) {
        val poi = viewModel.poi.value
        startActivity(PhotosGridActivity.intent(this@PoiActivity, poi?.name, images))
    }

    companion object {
        private const val REQUEST_EDIT_POI = 1
        /**
         * RESULT_FIRST_USER is 1, so this is 2, distinct from RESULT_OK (-1) and RESULT_CANCELED
         * (0).
         */
        const val RESULT_POI_EDITED = Activity.RESULT_FIRST_USER + 1
    }
}
