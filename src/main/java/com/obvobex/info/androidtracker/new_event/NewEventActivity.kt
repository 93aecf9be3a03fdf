/*
 * Runs the screen where a user completes a check-in or a custom event at a location, and returns
 * the stored check-in to the caller as the activity result. onCreate reads the launch extras and
 * moves the location inside the poi area when a poi is given. It then binds the header, registers
 * the click handlers and configures NewEventViewModel, whose LiveData drive the forms list, photo,
 * signature, required-field stars, store button and progress dialog. The form, signature and
 * camera activities report back through onActivityResult into the view model, and the store button
 * asks the view model to finish the check-in. The companion builds the extras that callers use to
 * open this screen.
 */
package com.obvobex.info.androidtracker.new_event

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.esafirm.imagepicker.features.ImagePicker
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.features.createImagePickerIntent
import com.google.android.gms.maps.model.LatLng
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.FormsListActivity
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SignatureActivity
import com.obvobex.info.androidtracker.ViewModelFactory
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.formsDB
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.CustomEventReason
import com.obvobex.info.androidtracker.settings.SettingsActivity
import com.obvobex.info.androidtracker.settings.hasPermissions
import com.obvobex.info.androidtracker.utils.RoundedCornersTransform
import com.obvobex.info.androidtracker.utils.closestPointAtTheEdgeOfPoi
import com.obvobex.info.androidtracker.utils.isInsidePoi
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.formslib.wizard.FormActivity2
import java.util.Locale
import kotlinx.android.synthetic.main.activity_complete_event.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.dip
import org.jetbrains.anko.startActivityForResult

/**
 * Implements IncompleteFormClickListener so the forms adapter can call onIncompleteFormClicked
 * when a form still to be filled is tapped.
 */
class NewEventActivity : AppCompatActivity(), FormsInEventAdapter.IncompleteFormClickListener {

    /**
     * Assigned only in setUpViewModel, which runs only when the intent carries extras and a
     * location. Back press, results and click handlers all read it and rely on that assignment.
     */
    lateinit var viewModel: NewEventViewModel

    /**
     * Holds the dialog currently on screen so that checkInProgress and onDestroy can dismiss it
     * before replacing it or leaving.
     */
    private var progressDialog: ProgressDialog? = null
    /**
     * Created together with the activity. Its incomplete-form listener is set separately in
     * onCreate, and it is attached to the RecyclerView in bindData.
     */
    private val formsAdapter = FormsInEventAdapter(this)
    /**
     * Registered in setUpClickListeners during onCreate, because AndroidX requires registration
     * before the activity starts. takePicture reads it, so it must not run before that point.
     */
    private lateinit var cameraPermissionsLauncher: ActivityResultLauncher<Array<String>>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_complete_event)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        //get extras from intent
        intent.extras?.let {
            // Each parcelable is read untyped and cast with as?, so a missing key or a value of
            // another type yields null instead of throwing.
            val poi: Poi? = it.getParcelable<Parcelable>(EXTRA_POI) as? Poi
            val poiGroup: PoiGroup? = it.getParcelable<Parcelable>(EXTRA_POI_GROUP) as? PoiGroup
            var location: Location? = it.getParcelable<Parcelable>(EXTRA_LOCATION) as? Location
            val locationAddress: String? = it.getString(EXTRA_LOCATION_ADDRESS)
            val eventCustomEventReason = it.getParcelable<Parcelable>(EXTRA_CUSTOM_EVENT_REASON) as? CustomEventReason
            // Falls back to EFFECTIVE when the extra is absent or is not a CheckIn.Type, which is
            // the case for extras built by extrasArrayForEvent.
            val checkInType =  it.getSerializable(EXTRA_CHECK_IN_TYPE) as? CheckIn.Type ?: CheckIn.Type.EFFECTIVE
            if(location!=null){
                formsAdapter.setIncompleteFormClickListener(this)

                // From here on the adjusted location is what the view model, the forms list and
                // the stored check-in use, never the raw one.
                if (poi!=null) location = moveInsideGeofence(location, poi) //move location that it is inside the area

                // The name comes from the custom reason if present, otherwise from the type. For
                // example, with no reason and type NOT_EFFECTIVE it becomes the
                // not_effective_check_in string.
                val eventNameText = eventCustomEventReason?.name ?: if(checkInType == CheckIn.Type.NOT_EFFECTIVE) getString(R.string.not_effective_check_in) else getString(R.string.effective_check_in)

                 //Place name or formatted location text:
                val locationText = poi?.name ?: locationAddress ?: location.toLatLngString()

                // bindData attaches the adapter before the view model starts loading forms into
                // it, and the click listeners (with the permission launcher) are registered before
                // any click can occur.
                bindData(locationText, eventNameText)

                setUpClickListeners(locationText, location)

                setUpViewModel(poi, poiGroup, location, eventCustomEventReason, checkInType, locationText)

                // The signature row is offered only for custom events; plain check-ins hide it.
                enableSignature(eventCustomEventReason != null)

            } else {
                finish() //Location was not provided.
            }
        } ?: finish() //Intent without extras.
    }

    private fun enableSignature(enable: Boolean) {
        signatureLayout.visibility = if(enable) VISIBLE else GONE
    }

    /**
     * Returns the same object when the point is already inside the poi. Otherwise it returns a
     * copy made with the Location copy constructor, keeping time, accuracy and the other fields,
     * with only latitude and longitude replaced by the nearest point on the poi edge. The caller's
     * object is not changed.
     */
    private fun moveInsideGeofence(location: Location, poi: Poi): Location{
        //Check if the location is inside the poi area
        val latLng = LatLng(location.latitude, location.longitude)

        return if(!latLng.isInsidePoi(poi)) {
            Log.v("Location outside of poi area, moving to a closest point")
            return Location(location).apply {
                val newPoint = latLng.closestPointAtTheEdgeOfPoi(poi) //Return to the circle:
                latitude = newPoint.latitude
                longitude = newPoint.longitude
            }
        } else {
            location
        }
    }


    /**
     * ViewModelProvider returns the same NewEventViewModel for this activity across configuration
     * changes, so the chained setters reapply the extras each time onCreate runs.
     */
    private fun setUpViewModel(
        poi: Poi?,
        poiGroup: PoiGroup?,
        location: Location,
        customEventReason: CustomEventReason?,
        checkInType: CheckIn.Type,
        locationText: String
    ) {
        val application = application as TrackerApp
        viewModel = ViewModelProvider(this, ViewModelFactory(application)).get(NewEventViewModel::class.java)
        viewModel.setPoi(poi)
            .setPoiGroup(poiGroup)
            .setCustomEventReason(customEventReason)
            .setCheckInType(checkInType)
            .withLocation(location)

        bindViewModel(poi, poiGroup, locationText)
    }


    private fun bindViewModel(
        poi: Poi?,
        poiGroup: PoiGroup?,
        locationText: String
    ) {
        // Each change of the completed list is pushed to the adapter so it can mark those forms as
        // done.
        viewModel.completedForms.observe(this,  Observer { completedForms ->
            formsAdapter.setCompletedForms(completedForms)
        })

        // An empty list of available forms shows the "no forms" text and hides the list. The
        // all-forms button is shown either way. Its click reads completedForms at click time as
        // (dbId, formId, title) triples and opens FormsListActivity under REQUEST_FORM, so a form
        // finished there comes back through the same branch as a single form.
        viewModel.loadForms(poi, poiGroup) { forms, notAvailableForms->
            if(forms.isEmpty()){
                txtNoAvailableForms.visibility = VISIBLE
                formsLayout.visibility = GONE
            }else{
                txtNoAvailableForms.visibility = GONE
                formsLayout.visibility = VISIBLE
            }
            formsAdapter.setAvailableForms(forms)
            btnAllForms.visibility = VISIBLE
            btnAllForms.setOnClickListener {
                this.startActivityForResult<FormsListActivity>(REQUEST_FORM,
                    Pair("extra_available_forms", forms),
                    Pair("extra_not_available_forms", notAvailableForms),
                    Pair("extra_completed_forms", viewModel.completedForms.value?.map { Triple(it.dbId, it.formId, it.title) }),
                    Pair(EXTRA_LOCATION, viewModel.location),
                    Pair(EXTRA_POI, poi),
                    Pair(EXTRA_POI_GROUP, poiGroup)
                )
            }
        }

        // A null image hides the container. Otherwise Picasso loads the image uri cropped to the
        // view with corners rounded by 8 dp.
        viewModel.image.observe(this,  Observer { image ->
            if(image!=null) {
                photoContainer.visibility = VISIBLE
                Picasso.get()
                    .load(image.uri)
                    .fit()
                    .centerCrop()
                    .transform(RoundedCornersTransform(dip(8)))
                    .into(photoContainer)
            } else photoContainer.visibility = GONE
        })

        // Each emitted value replaces any open dialog; see checkInProgress.
        viewModel.showCheckInProgress.observe(this, Observer { show ->
            checkInProgress(show, locationText)
        })

        // On null the old drawable is cleared as well as hidden, so a removed signature cannot
        // reappear when the view is shown again.
        viewModel.signatureUri.observe(this, Observer { uri ->
            if(uri!=null) {
                signatureContainer.visibility = VISIBLE
                Picasso.get()
                    .load(uri)
                    .fit()
                    .centerCrop()
                    .transform(RoundedCornersTransform(dip(8)))
                    .into(signatureContainer)
            } else {
                signatureContainer.setImageDrawable(null)
                signatureContainer.visibility = GONE
            }
        })

        viewModel.requiredFormIds.observe(this, Observer { requiredFormIds ->
            formsAdapter.setRequiredFormIds(requiredFormIds)
        })

        // Only an explicit false hides the star, so null and true both show it. INVISIBLE keeps
        // the star's space in the layout.
        viewModel.requirePhoto.observe(this, Observer { isRequired ->
            requirePhotoStar.visibility = if(isRequired != false) VISIBLE else INVISIBLE
        })

        viewModel.requireSignature.observe(this, Observer { isRequired ->
            requireSignatureStar.visibility = if(isRequired != false) VISIBLE else INVISIBLE
        })

        // A null value leaves the store button disabled.
        viewModel.storeButtonEnabled.observe(this, Observer { enabled ->
            btnStoreCheckIn.isEnabled = enabled ?: false
        })
    }

    /**
     * Always dismisses the previous dialog first, so repeated true values never stack dialogs, and
     * null or false leaves none open. The new dialog is indeterminate and cancelable, and its
     * message is the attempting_to_check_in string with locationText substituted.
     */
    private fun checkInProgress(show: Boolean?, locationText: String) {
        progressDialog?.dismiss()

        if(true == show){
            val msg =  String.format(Locale.getDefault(), getString(R.string.attempting_to_check_in), locationText)
            progressDialog = ProgressDialog.show(this, null, msg, true, true)
        }
    }

    /**
     * Dismissing here keeps an open dialog from outliving its window.
     */
    override fun onDestroy() {
        progressDialog?.dismiss()
        super.onDestroy()
    }

    /**
     * Dispatches on the request code. For REQUEST_FORM it expects Long "id" and "timestamp",
     * String "name" and an "extra_responses" string in the result, and hands them to the view
     * model to record the completed form.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(requestCode == REQUEST_FORM) {
            if(resultCode == Activity.RESULT_OK && data != null){
                data.extras?.let {
                    val formLocalId = (it["id"] as Long)
                    val formName = (it["name"] as String)
                    val dateFinished = (it["timestamp"] as Long)
                    val stringResponses = data.getStringExtra("extra_responses")!!

                    viewModel.addCompletedFormAsync(formLocalId, formName, dateFinished, stringResponses)
                }
            }
        } else if (requestCode == REQUEST_SIGNATURE) {
            // The signature is replaced only on RESULT_OK with a non-null uri. A cancel keeps the
            // previous signature.
            val uri = data?.extras?.get("signature_uri") as Uri?
            if(resultCode == Activity.RESULT_OK && uri!=null) {
                viewModel.setSignatureUri(uri)
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The image is replaced only on RESULT_OK. It becomes the first returned one, or
            // null when none is returned. A cancel keeps the previous photo.
            if(resultCode == Activity.RESULT_OK) {
                val image = ImagePicker.getImages(data)?.firstOrNull()

                viewModel.setImage(image)
            }
        }
    }

    /**
     * The toolbar's up arrow goes through onBackPressed, so it shows the same discard warning.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if(item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Warns only when there are completed forms or a photo; a signature or a typed comment alone
     * does not trigger the dialog. Confirming deletes each completed form from formsDB by its dbId
     * before leaving. Cancel closes the dialog and keeps the user on this screen.
     */
    override fun onBackPressed() {
        val hasForms = viewModel.completedForms.value?.isNotEmpty() ?: false
        val hasImage = viewModel.image.value != null

        if(hasForms || hasImage) {
            alert {
                titleResource = R.string.attention
                messageResource = R.string.sure_to_dismiss_check_in

                positiveButton(R.string.dismiss) {
                    //Delete the completed forms before leaving
                    viewModel.completedForms.value?.forEach { completedForm ->
                        this@NewEventActivity.formsDB.deleteFormById(completedForm.dbId)
                    }
                    super.onBackPressed()
                }
                negativeButton(android.R.string.cancel) {
                }
            }.show()
        } else super.onBackPressed()
    }

    private fun setUpClickListeners(locationText: String, location: Location) {
        // Takes the picture only when every requested permission was granted. An empty result map
        // also passes all, and takePicture then checks the permissions again before opening the
        // camera.
        cameraPermissionsLauncher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            val granted = result.values.all { it }
            if(granted) {
                takePicture()
            }
        }

        photoLayout.setOnClickListener {
            takePicture()
        }

        signatureLayout.setOnClickListener {
            this.startActivityForResult<SignatureActivity>(REQUEST_SIGNATURE)
        }

        // Uses the adjusted location captured in onCreate, the comment text as typed and the
        // current user id. The callback either returns the check-in to the caller or, on null,
        // shows the error_checkin_without_poi toast and stays on this screen.
        btnStoreCheckIn.setOnClickListener {
            val app = application as TrackerApp

            viewModel.completeProcess(
                app,
                location,
                edtComment.text.toString(),
                app.getPrefs().userID,
                locationText //Place name or formatted location text
            ) { checkIn ->
                //Return data
                if(checkIn != null) {
                    // Despite its name, this intent carries the stored check-in's place, event,
                    // time, coordinates, GUID and type under the RESULT_EXTRA keys, and is
                    // returned with RESULT_OK.
                    val cancel = Intent()
                        .putExtra(RESULT_EXTRA_PLACE_NAME, locationText)
                        .putExtra(RESULT_EXTRA_EVENT_ID, checkIn.eventId)
                        .putExtra(RESULT_EXTRA_EVENT_NAME, checkIn.eventName)
                        .putExtra(RESULT_EXTRA_TIMESTAMP, checkIn.timestamp)
                        .putExtra(RESULT_EXTRA_LATITUDE, checkIn.latitude)
                        .putExtra(RESULT_EXTRA_LONGITUDE, checkIn.longitude)
                        .putExtra(RESULT_EXTRA_EVENT_GUID, checkIn.eventGuid)
                        .putExtra(RESULT_EXTRA_CHECKIN_TYPE, checkIn.checkInType)
                    setResult(Activity.RESULT_OK, cancel)
                    finish()
                } else {
                    Toast.makeText(this, R.string.error_checkin_without_poi, Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Without camera permissions it requests them through the launcher, whose callback returns
     * here. With them it opens the image picker in camera-only mode under REQUEST_CAMERA.
     */
    private fun takePicture() {
        if(!hasPermissions()){
            cameraPermissionsLauncher.launch(SettingsActivity.cameraPermissions)
        } else {
            startActivityForResult(createImagePickerIntent(this, CameraOnlyConfig()), REQUEST_CAMERA)
        }
    }

    private fun hasPermissions() =
        SettingsActivity.cameraPermissions.hasPermissions(this)

    /**
     * Handles permission results delivered under REQUEST_PERMISSIONS_CAMERA by retrying
     * takePicture when all were granted. An empty grantResults array also counts as all granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when(requestCode) {
            REQUEST_PERMISSIONS_CAMERA -> {
                val allPermissionsApproved = grantResults.all {  it == PackageManager.PERMISSION_GRANTED }
                if(allPermissionsApproved) {
                    takePicture()
                }
            }
        }
    }

    /**
     * Fills the header texts and attaches the forms list with a vertical LinearLayoutManager.
     */
    private fun bindData(locationText: String, eventNameText: String) {
        txtEventName.text = eventNameText
        txtLocation.text = locationText

        formsRecyclerView.layoutManager = LinearLayoutManager(this)
        formsRecyclerView.adapter = formsAdapter
    }


    /**
     * Loads the form definition by its serverID and does nothing if none comes back. Otherwise it
     * opens FormActivity2 with the current location and a new ArrayList of the contacts under
     * REQUEST_FORM, so completion is handled like a form from the list.
     */
    override fun onIncompleteFormClicked(form: FormSummaryDAO) {
        viewModel.loadSingleForm(form.serverID) { definition, externalJobContacts ->
            if(definition!=null){
                 startActivityForResult(
                     FormActivity2.intent(
                         this,
                         definition,
                         location = viewModel.location,
                         externalJobContacts = externalJobContacts?.let { ArrayList(it) }
                     ),
                     REQUEST_FORM
                 )
            }
        }
    }

    /**
     * Extra keys here must match what onCreate reads, and the RESULT_EXTRA keys must match what
     * callers read back.
     */
    companion object {
        const val EXTRA_POI = "extra_poi"
        const val EXTRA_POI_GROUP = "extra_poi_group"
        const val EXTRA_LOCATION = "extra_location"
        const val EXTRA_LOCATION_ADDRESS = "extra_location_address"
        const val EXTRA_CUSTOM_EVENT_REASON = "extra_custom_event_reason"
        const val EXTRA_CHECK_IN_TYPE = "extra_check_in_type"

        //region Result extras
        const val RESULT_EXTRA_PLACE_NAME = "result_extra_place_name"
        /**
         * Keys of the result intent built after a successful store.
         */
        const val RESULT_EXTRA_EVENT_ID = "result_extra_event_id"
        const val RESULT_EXTRA_EVENT_NAME = "result_extra_event_name"
        const val RESULT_EXTRA_TIMESTAMP = "result_extra_timestamp"
        const val RESULT_EXTRA_LATITUDE = "result_extra_latitude"
        const val RESULT_EXTRA_LONGITUDE = "result_extra_longitude"
        const val RESULT_EXTRA_EVENT_GUID = "result_extra_event_GUID"
        const val RESULT_EXTRA_CHECKIN_TYPE = "result_extra_checkin_type"
        //endregion

        private const val REQUEST_FORM = 1
        /**
         * Request codes that onActivityResult uses to tell results apart; REQUEST_FORM is shared
         * by the forms list and single-form launches.
         */
        private const val REQUEST_SIGNATURE = 2
        private const val REQUEST_PERMISSIONS_CAMERA = 3
        private const val REQUEST_CAMERA = 4


        /**
         * Returns array of extras
         * @return array of pairs, or null if either poi or location is not provided
         */
        fun extrasArray(
            poi: Poi?,
            poiGroup: PoiGroup?,
            location: Location?,
            type: CheckIn.Type
        ) = if(poi == null || location == null) {
            // A check-in requires both a poi and a location, so either one missing is logged and
            // null is returned instead of extras.
            Log.wtf("Poi or location is not set. Poi=$poi, Location=$location, Group=$poiGroup")
            null
        } else {
            // No address or custom reason is passed, so onCreate labels the screen with the poi
            // name and a name chosen by type, and hides the signature row.
            arrayOf(
                EXTRA_POI to poi,
                EXTRA_POI_GROUP to poiGroup,
                EXTRA_LOCATION to location,
                EXTRA_CHECK_IN_TYPE to type
            )
        }

        /**
         * Only a location is required. Without a poi the label falls back to locationAddress and
         * then to the formatted coordinates. No type is passed, so onCreate uses EFFECTIVE, and
         * the reason's name becomes the event name and enables the signature row.
         */
        fun extrasArrayForEvent(poi: Poi? = null,
                                poiGroup: PoiGroup? = null,
                                location: Location?,
                                locationAddress: String? = null,
                                event: CustomEventReason
        ) = if(location == null) {
                Log.wtf("Location is not set. Poi=$poi, Location=$location, Group=$poiGroup")
                null
        } else {
                    arrayOf(
                        EXTRA_POI to poi,
                        EXTRA_POI_GROUP to poiGroup,
                        EXTRA_LOCATION to location,
                        EXTRA_LOCATION_ADDRESS to locationAddress,
                        EXTRA_CUSTOM_EVENT_REASON to event
                    )
                }
    }
}
