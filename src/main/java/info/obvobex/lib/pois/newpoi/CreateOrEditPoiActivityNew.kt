/*
 * A one-screen form that fills itself from the edited POI or from defaults, then loads groups,
 * stored photos, schema fields and the address in one coroutine once the views are wired. The
 * fields hold the state the handlers share: corners and images grow as the user adds them, groups
 * and customFieldViews are filled by that coroutine, and center is fixed at start. Saving runs in
 * order: save() checks the inputs on the main thread, then store() asks the repository whether the
 * POI may be stored, writes it, writes the new photos against the returned id and hands the result
 * back.
 */
package info.obvobex.lib.pois.newpoi

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.maps.android.SphericalUtil
import info.obvobex.lib.pois.PoisModule
import info.obvobex.lib.pois.R
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiGroup
import info.obvobex.lib.pois.models.PoiImage
import info.obvobex.lib.pois.utils.PoiUtils
import info.obvobex.locationrepository.LocationModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import kotlin.math.PI

/**
 * Creates a POI where the user stands, or edits the one passed as "extra_poi". A round POI is the
 * circle of the given radius around that place; a polygon is made of the corners the user adds
 * where he stands, its radius widening its bounds. On save the POI, its group and its new photos
 * go through the repositories of the [PoisModule], and the stored POI comes back as "extra_poi"
 * with its group as "extra_poi_group".
 */
class CreateOrEditPoiActivityNew : AppCompatActivity() {

    companion object {
        const val EXTRA_POI = "extra_poi"
        const val EXTRA_POI_GROUP = "extra_poi_group"
        /**
         * Metres put in the radius field of a new POI; an edited one shows its own radius instead.
         */
        private const val DEFAULT_RADIUS = "100"
    }

    /**
     * Read on every use; the application must implement PoisModule, or the cast throws
     * ClassCastException.
     */
    private val poisModule get() = application as PoisModule
    /**
     * Null while creating; store() takes the edited POI's serverId, remoteId, useAsAddress and
     * custom field values from here.
     */
    private var editedPoi: Poi? = null
    /**
     * Set once in onCreate to the edited POI's centre or the location at start, and null when
     * neither exists, in which case saving a round POI fails with the location error and no
     * address is shown.
     */
    private var center: LatLng? = null
    /**
     * Polygon corners in the order added, starting with those of the edited polygon; save() needs
     * at least three, and store() writes them as "lng lat" pairs, the format PoiUtils.parseCorners
     * reads.
     */
    private val corners = mutableListOf<LatLng>()
    /**
     * Empty until the coroutine in onCreate loads them; spinner position p stands for groups[p -
     * 1].
     */
    private var groups: List<PoiGroup> = emptyList()
    /**
     * Schema field name to its input view, in schema order; store() reads a CheckBox as "true" or
     * "false" and any other view as EditText text.
     */
    private val customFieldViews = linkedMapOf<String, View>()
    /**
     * Photos loaded from the repository plus those picked here; picked ones have localId 0, which
     * is how store() tells them apart.
     */
    private val images = mutableListOf<PoiImage>()

    /**
     * Registered as a field, because result launchers must be registered before the activity is
     * started.
     */
    private val pickPhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        // The upload reads the photo from a file, so the picked content is copied into one.
        if (uri != null) lifecycleScope.launch {
            // The millisecond time in the name keeps picks apart unless two land in the same
            // millisecond; the images folder is created on first use.
            val file = File(File(filesDir, "images").apply { mkdirs() }, "POI_${System.currentTimeMillis()}.jpg")
            // The copy runs on the IO dispatcher; openInputStream is asserted non-null, so a uri
            // the resolver cannot open throws here.
            withContext(Dispatchers.IO) { contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } } }
            // Built without a localId, so store() later ties this photo to the stored POI.
            images.add(PoiImage(uri = Uri.fromFile(file).toString()))
            bindPhotos()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.lib_pois_activity_create_or_edit_poi)
        // Null when no POI is passed, which puts the screen in create mode.
        val poi = intent.getParcelableExtra<Poi>(EXTRA_POI)
        editedPoi = poi
        setTitle(if (poi == null) R.string.lib_pois_new_poi else R.string.lib_pois_edit_poi)
        center = if (poi != null) LatLng(poi.latitude, poi.longitude) else currentLatLng()

        findViewById<EditText>(R.id.lib_pois_edtName).setText(poi?.name)
        // Shows the stored Double, e.g. 100.0, or the default "100" for a new POI.
        findViewById<EditText>(R.id.lib_pois_edtRadius).setText(poi?.radius?.toString() ?: DEFAULT_RADIUS)
        findViewById<EditText>(R.id.lib_pois_edtContact).setText(poi?.contact)
        // Only a polygon POI switches the radio and brings its corners; any other POI keeps the
        // layout's initial choice.
        if (poi != null && !poi.isRound) {
            findViewById<RadioButton>(R.id.lib_pois_rbPolygon).isChecked = true
            corners.addAll(PoiUtils.parseCorners(poi.corners))
        }
        // Any change of shape re-runs bindCorners, which shows the corner controls only for a
        // polygon.
        findViewById<RadioGroup>(R.id.lib_pois_rgGeofence).setOnCheckedChangeListener { _, _ -> bindCorners() }
        findViewById<Button>(R.id.lib_pois_btnAddCorner).setOnClickListener {
            // A corner is where the user stands when pressing; with no location the toast is shown
            // and the corners stay as they were.
            val latLng = currentLatLng()
            if (latLng == null) toast(R.string.lib_pois_error_location) else {
                corners.add(latLng)
                bindCorners()
            }
        }
        findViewById<Button>(R.id.lib_pois_btnAddPhoto).setOnClickListener { pickPhoto.launch("image/*") }
        findViewById<Button>(R.id.lib_pois_btnSave).setOnClickListener { save() }
        // Run once up front so the corner controls match the radio state set above.
        bindCorners()
        bindPhotos()

        // Until this sets the spinner adapter the spinner has no selection, so save() refuses with
        // the group error.
        lifecycleScope.launch {
            groups = poisModule.poiGroupRepository.getPoiGroups()
            findViewById<Spinner>(R.id.lib_pois_spnGroup).apply {
                adapter = ArrayAdapter(
                    this@CreateOrEditPoiActivityNew,
                    android.R.layout.simple_spinner_dropdown_item,
                    listOf(getString(R.string.lib_pois_no_group)) + groups.map { it.name }
                )
                // Position 0 is "no group".
                val index = groups.indexOfFirst {
                    (poi?.localGroupId != null && it.localId == poi.localGroupId) ||
                        (poi?.serverGroupId != null && it.serverId == poi.serverGroupId)
                }
                // indexOfFirst gives -1 when no group matches, which selects position 0 (no
                // group); a match at index 2 selects position 3.
                setSelection(index + 1)
            }
            if (poi != null) {
                // Stored photos come with their own localId, so store() does not insert them
                // again.
                images.addAll(withContext(Dispatchers.IO) { poisModule.poiRepository.getImagesForPoi(poi.localId) })
                bindPhotos()
            }
            // The POI's values fill the schema fields; a new POI starts them empty or unchecked.
            bindCustomFields(poi?.customFields.orEmpty())
            // Looked up once for the centre fixed at start, not for corners added later.
            center?.let {
                findViewById<TextView>(R.id.lib_pois_txtAddress).text =
                    poisModule.apiPoiRepository.fetchAddress(it.latitude, it.longitude)
            }
        }
    }

    /**
     * Null when the application is not a LocationModule or its repository determines no location.
     */
    private fun currentLatLng(): LatLng? =
        (application as? LocationModule)?.getLocationRepository()?.determineLocation(null)
            ?.let { LatLng(it.latitude, it.longitude) }

    private fun bindCorners() {
        val isPolygon = findViewById<RadioButton>(R.id.lib_pois_rbPolygon).isChecked
        findViewById<Button>(R.id.lib_pois_btnAddCorner).isVisible = isPolygon
        findViewById<TextView>(R.id.lib_pois_txtCorners).apply {
            isVisible = isPolygon
            text = getString(R.string.lib_pois_corners, corners.size)
        }
    }

    private fun bindPhotos() {
        findViewById<TextView>(R.id.lib_pois_txtPhotos).text = getString(R.string.lib_pois_photos, images.size)
    }

    /**
     * One input per field of the POI schema: a check box for a boolean, a text field for the rest
     * (numeric for numbers), filled with the POI's values.
     */
    private suspend fun bindCustomFields(values: Map<String, String>) {
        // A null schema gives no fields; views are appended, not replaced, and onCreate is the
        // only caller.
        val properties = withContext(Dispatchers.IO) { poisModule.poisJsonSchemaRepository.fetchPoisJsonSchema() }?.properties.orEmpty()
        val layout = findViewById<LinearLayout>(R.id.lib_pois_customFields)
        for ((key, item) in properties) {
            val view = if (item.type == "boolean") {
                CheckBox(this).apply {
                    text = key
                    // Only the exact string "true" checks the box.
                    isChecked = values[key] == "true"
                }
            } else {
                EditText(this).apply {
                    hint = key
                    setText(values[key])
                    // "integer" allows a sign, "number" also a decimal point; any other type takes
                    // free text.
                    inputType = when (item.type) {
                        "integer" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED
                        "number" -> InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
                        else -> InputType.TYPE_CLASS_TEXT
                    }
                    // Replaces the input filters with the schema's length limit when it has one.
                    item.maxLength?.let { filters = arrayOf(InputFilter.LengthFilter(it)) }
                }
            }
            // Kept by field name, since this map is the only link store() has from a view back to
            // its field.
            customFieldViews[key] = view
            layout.addView(view)
        }
    }

    /**
     * The checks run in order and only the first failing one is reported; only when all pass does
     * store() run in the activity's scope.
     */
    private fun save() {
        val edtName = findViewById<EditText>(R.id.lib_pois_edtName)
        val edtRadius = findViewById<EditText>(R.id.lib_pois_edtRadius)
        val name = edtName.text.toString().trim()
        // Text that is not a number gives null, which fails the radius check below for either
        // shape.
        val radius = edtRadius.text.toString().toDoubleOrNull()
        val isRound = findViewById<RadioButton>(R.id.lib_pois_rbRound).isChecked
        // A polygon's centre is the middle of the box around its corners, not its centroid:
        // corners at latitudes 0, 0 and 2 give latitude 1. Fewer than three corners give null, but
        // the corners check comes first and reports that instead.
        val center = if (isRound) center else corners.takeIf { it.size >= 3 }?.let { polygon ->
            LatLngBounds.builder().apply { polygon.forEach { include(it) } }.build().center
        }
        when {
            // Position 0 of the spinner is "no group": a POI needs a group to be uploaded.
            findViewById<Spinner>(R.id.lib_pois_spnGroup).selectedItemPosition < 1 -> toast(R.string.error_assign_group)
            name.isEmpty() -> edtName.error = getString(R.string.lib_pois_error_name)
            // A polygon may have radius 0, since its shape comes from the corners; a round POI
            // needs a positive radius.
            radius == null || (isRound && radius <= 0.0) -> edtRadius.error = getString(R.string.lib_pois_error_radius)
            !isRound && corners.size < 3 -> toast(R.string.lib_pois_error_corners)
            // Reached for a round POI when no location was found at start.
            center == null -> toast(R.string.lib_pois_error_location)
            else -> lifecycleScope.launch { store(name, center, radius, isRound) }
        }
    }

    /**
     * Launched in lifecycleScope, so it is cancelled with the activity.
     */
    private suspend fun store(name: String, center: LatLng, radius: Double, isRound: Boolean) {
        val edited = editedPoi
        // Position 0 of the spinner is "no group".
        val group = groups.getOrNull(findViewById<Spinner>(R.id.lib_pois_spnGroup).selectedItemPosition - 1)
        // -1 tells the repository that the POI is new.
        val localId = edited?.localId ?: -1L
        val repository = poisModule.poiRepository
        // When the repository answers false, the duplicate error is shown and nothing is written.
        if (!repository.areParamsValidForNewPoi(center, localId, name, group?.localId, group?.serverId)) {
            toast(R.string.lib_pois_error_duplicate)
            return
        }
        // Values from the schema fields overwrite the edited POI's; any field it has that the
        // schema no longer lists keeps its old value.
        val customFields = edited?.customFields.orEmpty() + customFieldViews.mapValues { (_, view) ->
            if (view is CheckBox) view.isChecked.toString() else (view as EditText).text.toString()
        }
        // Area in square metres: πr² for a circle, so radius 100 gives about 31416, or the
        // spherical area of the corners for a polygon.
        val poi = Poi(
            localId, edited?.serverId, name, center.latitude, center.longitude, radius, isRound,
            group?.localId, group?.serverId,
            if (isRound) "" else corners.joinToString(",") { "${it.longitude} ${it.latitude}" },
            if (isRound) PI * radius * radius else SphericalUtil.computeArea(corners),
            edited?.remoteId,
            findViewById<EditText>(R.id.lib_pois_edtContact).text.toString().trim().ifEmpty { null },
            edited?.useAsAddress ?: poisModule.poiConfig.asAddress,
            customFields
        )
        // Returns the local id the POI is stored under; -1 means it was not stored.
        val storedId = withContext(Dispatchers.IO) { repository.storePoi(poi) }
        if (storedId == -1L) {
            toast(R.string.lib_pois_error_save)
            return
        }
        // Photos already stored keep their rows; the new ones are tied to the stored POI.
        withContext(Dispatchers.IO) { repository.insertPoiImageIfNotExist(
            images.filter { it.localId == 0L }
                .map { PoiImage(uri = it.uri, localPoiId = storedId, poiId = poi.serverId ?: 0L) }
        ) }
        // The returned POI carries the id it was stored under, so a new one no longer has -1.
        setResult(
            RESULT_OK,
            Intent().putExtra(EXTRA_POI, poi.copy(localId = storedId)).putExtra(EXTRA_POI_GROUP, group)
        )
        finish()
    }

    private fun toast(message: Int) = Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
