/*
 * Gathers what is needed to record a new event at a point of interest (a picked photo, a
 * signature, completed forms and an optional custom event reason) and stores it either as a
 * check-in or as a custom event. Callers configure the view model through chained setters that
 * return it. Every change to the reason, photo, signature or completed forms reruns
 * checkRequirements, which alone drives storeButtonEnabled after init. completeProcess picks the
 * check-in path when no reason is set and the custom event path otherwise. Each path stores the
 * record on the IO dispatcher, writes history and photo rows, links completed forms, queues an
 * ATLocation through LocationSender and hands the callback a response or null.
 */
package com.obvobex.info.androidtracker.new_event

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.location.Location
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.esafirm.imagepicker.model.Image
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.CheckInRepository
import com.obvobex.info.androidtracker.db.CustomEventEntity
import com.obvobex.info.androidtracker.db.DbCustomEventsRepository
import com.obvobex.info.androidtracker.db.FormPictureInfoRepository
import com.obvobex.info.androidtracker.db.FormsDB
import com.obvobex.info.androidtracker.db.JobsRepository
import com.obvobex.info.androidtracker.db.TrackerDB
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.CustomEventReason
import com.obvobex.info.androidtracker.models.ImageProps
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.tracking.ATLocation
import com.obvobex.info.androidtracker.tracking.LocationSender
import com.obvobex.info.androidtracker.utils.ImageUtils

import info.obvobex.formslib.models.ExternalJobContact
import info.obvobex.formslib.models.FormDef
import info.obvobex.formslib.models.FormSummaryDAO
import info.obvobex.locationrepository.toPlainLocation

import java.io.IOException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.exifinterface.media.ExifInterface
import com.google.gson.Gson
import com.obvobex.info.androidtracker.models.ReferencePoint
import org.json.JSONObject

/**
 * The two databases are public constructor properties; the repositories stay private and are
 * reached only through the methods below.
 */
class NewEventViewModel(
    val formsDB: FormsDB,
    val trackerDB: TrackerDB,
    private val checkInRepository: CheckInRepository,
    private val customEventsRepository: DbCustomEventsRepository,
    private val formPictureInfoRepository: FormPictureInfoRepository,
    private val jobsRepository: JobsRepository,
    private val poisRepository: LibraryPoiRepository,
) : ViewModel() {

    /**
     * dbId is the row id returned by insertCompletedForm and is later used to link the form to the
     * stored event; formId is the form definition id that checkRequirements compares with the
     * required ids after toInt.
     */
    data class CompletedForm(val dbId: Long, val formId: Long, val title: String)

    /**
     * Filled by withLocation; completeProcess receives its own location argument and passes that
     * one on.
     */
    var location: Location? = null

    /**
     * Holds the forms completed in this screen; init seeds it with an empty list, and addAndNotify
     * appends to that same list and reassigns it so observers are told.
     */
    val completedForms = MutableLiveData<ArrayList<CompletedForm>>()

    private val _image = MutableLiveData<Image?>()
    private val _signatureUri = MutableLiveData<Uri?>()

    /**
     * True only while the IO block of doCheckIn or completeCustomEvent runs; it is set and cleared
     * on the main thread around that block.
     */
    private val _showCheckInProgress = MutableLiveData<Boolean>()

    private val _requirePhoto = MutableLiveData<Boolean>()
    private val _requireSignature = MutableLiveData<Boolean>()
    /**
     * Form ids that must appear among completedForms before storing is allowed; empty when the
     * reason has none or there is no reason.
     */
    private val _requiredFormIds = MutableLiveData<List<Int>>()

    /**
     * Starts false in init, so the button stays disabled until checkRequirements first runs.
     */
    private val _storeButtonEnabled = MutableLiveData<Boolean>()

    val image: LiveData<Image?> get() = _image
    val signatureUri: LiveData<Uri?> get() = _signatureUri

    val showCheckInProgress: LiveData<Boolean> get() = _showCheckInProgress

    val requirePhoto: LiveData<Boolean> get() = _requirePhoto
    val requireSignature: LiveData<Boolean> get() = _requireSignature
    val requiredFormIds: LiveData<List<Int>> get() = _requiredFormIds

    val storeButtonEnabled: LiveData<Boolean> get() = _storeButtonEnabled

    /**
     * These four fields are read when completeProcess runs, so they must be set before that call;
     * customEventReason decides which of the two storage paths is taken.
     */
    private var poi: Poi? = null
    private var poiGroup: PoiGroup? = null
    private var customEventReason: CustomEventReason? = null
    private var checkInType: CheckIn.Type? = null

    /**
     * Seeding completedForms here is what lets addAndNotify dereference its value with !! and lets
     * the form loops below iterate a non-null list.
     */
    init {
        completedForms.value = ArrayList()
        _storeButtonEnabled.value = false
    }

    fun setPoi(poi: Poi?): NewEventViewModel {
        this.poi = poi
        return this
    }

    fun setPoiGroup(poiGroup: PoiGroup?): NewEventViewModel {
        this.poiGroup = poiGroup
        return this
    }

    /**
     * Reapplies the requirements of the reason already held, so calling this before or after
     * setCustomEventReason gives the same required fields.
     */
    fun setCheckInType(checkInType: CheckIn.Type): NewEventViewModel {
        this.checkInType = checkInType
        setRequiredFields(customEventReason)
        return this
    }

    /**
     * A null reason clears all requirements: no forms, no photo, no signature. checkRequirements
     * then enables the button straight away.
     */
    private fun setRequiredFields(customEventReason: CustomEventReason?) {
        val formIds = customEventReason?.requiredFormIds ?: emptyList()
        _requiredFormIds.value = formIds

        val requirePhoto = customEventReason?.requirePhoto ?: false
        _requirePhoto.value = requirePhoto

        val requireSignature = customEventReason?.requireSignature ?: false
        _requireSignature.value = requireSignature

        checkRequirements()
    }

    fun setCustomEventReason(customEventReason: CustomEventReason?): NewEventViewModel {
        this.customEventReason = customEventReason
        setRequiredFields(customEventReason)
        return this
    }

    fun setImage(image: Image?) {
        _image.value = image
        checkRequirements()
    }

    fun setSignatureUri(uri: Uri?) {
        _signatureUri.value = uri
        checkRequirements()
    }

    /**
     * Missing LiveData values count as "not required" or "nothing completed", so the check works
     * even before setRequiredFields has run.
     */
    private fun checkRequirements() {
        val requirePhoto = _requirePhoto.value ?: false
        val requireSignature = _requireSignature.value ?: false
        val requiredFormIds = _requiredFormIds.value ?: emptyList()
        val completedForms = completedForms.value ?: arrayListOf()

        // An empty required list always passes. Otherwise every required id must match the formId
        // of at least one completed entry. For example, required [5, 7] with completed 5, 7 and 9
        // passes, while completed 5 and 5 does not.
        val formsCompletedTheRequirement =
            requiredFormIds.isEmpty() || requiredFormIds.all { id -> completedForms.any { it.formId.toInt() == id } }

        // Each condition must hold; for example requirePhoto true with no image gives false even
        // when the signature and the forms are satisfied.
        _storeButtonEnabled.value =
            (!requirePhoto || _image.value != null) && (!requireSignature || _signatureUri.value != null) && formsCompletedTheRequirement
    }

    fun withLocation(location: Location): NewEventViewModel {
        this.location = location
        return this
    }

    /**
     * Splits all form summaries on the IO dispatcher into usable and excluded lists, then calls
     * block on the coroutine's main dispatcher with both lists.
     */
    fun loadForms(
        poi: Poi?,
        poiGroup: PoiGroup?,
        block: (List<FormSummaryDAO>, List<FormSummaryDAO>) -> Unit,
    ) {
        viewModelScope.launch {
            val (list, excludedList) = withContext(Dispatchers.IO) {
                val list = arrayListOf<FormSummaryDAO>()
                val excludedList = arrayListOf<FormSummaryDAO>()
                // Forms bound to other POIs or POI groups are excluded
                formsDB.retrieveSimplifiedFormsSummary().forEach {
                    // A form without POI or group bindings is always kept. A bound form is kept
                    // only when it names the given POI's or group's server id; for example poiIds
                    // [3] with a POI whose serverId is 3 is kept, and with a null POI the lookup
                    // uses -1.
                    if (it.hasPoiOrPoiGroup() && !it.containsPoiOrPoiGroup(
                            poi,
                            poiGroup
                        )
                    ) {
                        excludedList.add(it)

                    } else {
                        list.add(it)
                    }
                }
                Pair(list, excludedList)
            }
            block.invoke(list, excludedList)
        }
    }

    /**
     * Inserts the response on the IO dispatcher and, back on the main dispatcher, records it in
     * completedForms. When a POI is set, the insert also gets the POI's server id (or -1 when it
     * has none) and its local id, with -1 for the three preceding arguments.
     */
    fun addCompletedFormAsync(formID: Long, title: String, timestamp: Long, response: String) {
        viewModelScope.launch {
            val dbId = withContext(Dispatchers.IO) {
                poi?.let {
                    formsDB.insertCompletedForm(
                        formID, title, timestamp, response,
                        -1, -1, -1, it.serverId ?: -1, it.localId
                    )
                } ?: formsDB.insertCompletedForm(formID, title, timestamp, response)

            }

            // The append must come before checkRequirements so the new form counts towards the
            // required ids.
            addAndNotify(completedForms, CompletedForm(dbId, formID, title))
            checkRequirements()
        }
    }

    /**
     * Runs the whole storage flow in viewModelScope and reports the outcome through block; null
     * means nothing was stored, for example a check-in with no POI set.
     */
    fun completeProcess(
        app: TrackerApp,
        location: Location,
        comment: String,
        userId: Long,
        placeName: String,
        block: (CompletedEventResponse?) -> Unit,
    ) {
        viewModelScope.launch {
            // Copying the field into a local fixes the branch for this run and lets the compiler
            // smart-cast it to non-null in the else branch.
            val customEventReason = this@NewEventViewModel.customEventReason
            if (customEventReason == null) {
                val checkIn = doCheckIn(
                    app,
                    location,
                    comment,
                    userId,
                    placeName
                )
                if (checkIn != null) {

                    // Only the EFFECTIVE type picks the effective message; NOT_EFFECTIVE or a null
                    // type picks the other string.
                    val msg = app.getString(
                        if (checkInType == CheckIn.Type.EFFECTIVE) R.string.effective_check_in
                        else R.string.not_effective_check_in
                    )

                    // A check-in has no reason, so -1 is passed where the custom event path passes
                    // the reason id.
                    block.invoke(
                        CompletedEventResponse(
                            -1,
                            msg,
                            checkIn.timestamp,
                            checkIn.locationLatitude,
                            checkIn.locationLongitude,
                            checkIn.guid,
                            checkInType,
                        )
                    )
                } else {
                    block.invoke(null)
                }

            } else {
                val customEvent = completeCustomEvent(
                    app,
                    location,
                    comment,
                    userId,
                    placeName
                )
                if (customEvent != null) {
                    block.invoke(
                        CompletedEventResponse(
                            customEventReason.id,
                            customEventReason.name,
                            customEvent.timestamp,
                            customEvent.locationLatitude,
                            customEvent.locationLongitude,
                            customEvent.guid,
                        )
                    )
                } else {
                    block.invoke(null)
                }
            }
        }
    }

    /**
     * Returns null without storing anything when no POI is set, so a check-in always belongs to a
     * POI. Otherwise the POI is reloaded from the repository by its ids and the held copy is used
     * when that lookup finds nothing.
     */
    private suspend fun doCheckIn(
        app: TrackerApp,
        location: Location,
        notes: String,
        userId: Long,
        trackingName: String,
    ): CheckIn? {
        val currentPoi = poi

        return if (currentPoi == null) {
            null
        } else {
            val updatedPoi = poisRepository.getPoi(currentPoi.localId, currentPoi.serverId)
            val poi = updatedPoi ?: currentPoi
            val poiLocalId = poi.localId
            val poiServerId = poi.serverId

            Log.d(
                "CHECKIN",
                "doCheckIn poiLocalId=$poiLocalId poiServerId=$poiServerId"
            )

            // Set on the main thread before switching to IO and cleared after the block returns.
            _showCheckInProgress.value = true
            val checkIn = withContext(Dispatchers.IO) {
                // Published on the app object before the record is stored.
                app.currentPoiOfCheckIn = poi
                val timeStamp = System.currentTimeMillis()
                // Null when no image was picked; the MediaStore copy happens inside this call,
                // before the check-in row exists.
                val imageProperties = storeImage(app)
                // setCheckInType must have been called before completing; the !! on checkInType
                // otherwise throws a NullPointerException inside this block.
                val (checkInId, checkIn) = checkInRepository.storeCheckIn(
                    timeStamp,
                    notes,
                    poi,
                    poiGroup,
                    imageProperties?.uriStr,
                    _signatureUri.value?.toString(),
                    location,
                    checkInType!!
                )
                val atLocation =
                    buildATLocation(app, location, timeStamp, poi.serverId, notes, userId, checkIn.guid)

                // The same photoId goes both into the queued location extras and into the local
                // photo row, which ties the sent location to the stored picture.
                if (imageProperties?.path != null) {
                    val photoId = app.nextEventPhotoId
                    atLocation.addExtra("photoId", photoId.toString())
                    addPhotoEvent(
                        TrackerEvent.Type.CHECK_IN_PHOTO_TAKEN,
                        timeStamp,
                        poi.name,
                        imageProperties.path!!,
                        imageProperties.uriStr,
                        imageProperties.rotation,
                        photoId
                    )
                }

                // The signature takes its own photoId from the app and is sent as the
                // signaturePhotoId extra; its path comes from ImageUtils and is expected to be
                // non-null.
                _signatureUri.value?.let {
                    val photoId = app.nextEventPhotoId
                    addSignatureExtra(atLocation, photoId)
                    val signatureProps = ImageUtils.getImageProperties(app, it)
                    addPhotoEvent(
                        TrackerEvent.Type.CUSTOM_EVENT_SIGNATURE,
                        timeStamp,
                        poi.name,
                        signatureProps.path!!,
                        it.toString(),
                        signatureProps.rotation,
                        photoId
                    )
                }

                // Links each completed form to the new check-in id and guid before the location is
                // queued.
                addEventsForCompletedForms(checkInId, checkIn.guid)

                // A customEventId of -1 marks the queued item as a check-in; a POI without a
                // server id is sent as -1.
                LocationSender.addLocationToQueue(
                    context = app,
                    location = atLocation,
                    imageProps = imageProperties,
                    checkInId = checkInId,
                    customEventId = -1,
                    poiId = poi.serverId ?: -1,
                    poiLocalId = poi.localId,
                    placeName = trackingName,
                )

                checkIn
            }
            _showCheckInProgress.value = false
            checkIn
        }
    }

    /**
     * The history event is added first because its returned id is stored on the photo row.
     */
    private fun addPhotoEvent(
        type: TrackerEvent.Type,
        timestamp: Long,
        placeName: String?,
        imagePath: String,
        imageUriString: String?,
        imageRotation: Int,
        photoId: Long,
    ) {
        val event = TrackerEvent(type, timestamp, placeName)
        val eventId = trackerDB.historyEventRepository.addEvent(event)
        trackerDB.insertCheckInPhoto(
            photoId, imagePath, imageUriString, imageRotation, timestamp, eventId,
        )
    }

    /**
     * Returns null when no image was picked. A failed copy into MediaStore is only logged, so the
     * event is still stored and the returned properties come from the picked image's own path and
     * uri, with rotation read from its EXIF data.
     */
    private suspend fun storeImage(app: TrackerApp): ImageProps? {
        val image = _image.value ?: return null

        try {
            insertToMediaStore(
                app,
                image.name,
                getBitmap(app, image.uri)
            )
        } catch (e: IOException) {
            e.printStackTrace()
        }

        val path = image.path
        val rotation = getRotation(path)
        val uriStr = image.uri.toString()

        return ImageProps(path, rotation, uriStr)
    }

    /**
     * Uses ImageDecoder on API 28 and above and the older MediaStore getBitmap call below that.
     */
    private fun getBitmap(context: Context, uri: Uri): Bitmap =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val source: ImageDecoder.Source =
                ImageDecoder.createSource(context.contentResolver, uri)
            ImageDecoder.decodeBitmap(source)
        } else {
            MediaStore.Images.Media.getBitmap(context.contentResolver, uri)
        }

    /**
     * Adds one FORM_FILLED history event per completed form and stores that event id, the check-in
     * id and the guid on the form's row.
     */
    private fun addEventsForCompletedForms(checkInId: Long, checkInGuid: String) {
        completedForms.value?.forEach {
            val eventId = trackerDB.historyEventRepository
                .addEvent(TrackerEvent(TrackerEvent.Type.FORM_FILLED, it.title))
            formsDB.updateCompletedFormCheckInId(it.dbId, checkInId, eventId, checkInGuid)
        }
    }

    /**
     * Same linking as for check-ins, but also inserts picture info for each form in a separate
     * viewModelScope coroutine, which the caller does not wait for before queuing the location.
     */
    private fun addCompletedFormEventsForCustomEvent(customEventId: Long, eventGuid: String) {
        completedForms.value?.forEach {
            val eventId = trackerDB.historyEventRepository
                .addEvent(TrackerEvent(TrackerEvent.Type.FORM_FILLED, it.title))
            formsDB.updateCompletedFormCustomEventId(it.dbId, customEventId, eventId, eventGuid)

            viewModelScope.launch {
                formPictureInfoRepository.insertPicturesInfoAndEvents(it.dbId, it.title)
            }
        }
    }

    /**
     * Works with or without a POI: the repository lookup receives null ids when none is set and
     * falls back to the held POI. The result is null only when no reason is held.
     */
    private suspend fun completeCustomEvent(
        app: TrackerApp,
        location: Location,
        notes: String,
        userId: Long,
        trackingName: String,
    ): CustomEventEntity? {
        val updatedPoi = poisRepository.getPoi(poi?.localId, poi?.serverId)
        val poi = updatedPoi ?: poi
        val poiLocalId = poi?.localId
        val poiServerId = poi?.serverId

        Log.d(
            "CHECKIN",
            "completeCustomEvent poiLocalId=$poiLocalId poiServerId=$poiServerId"
        )

        // The reason is captured once so the id stored, the id sent and the id in the response all
        // match.
        return customEventReason?.let { reason ->

            _showCheckInProgress.value = true
            val customEvent = withContext(Dispatchers.IO) {
                app.currentPoiOfCheckIn = poi
                val timeStamp = System.currentTimeMillis()
                val imageProperties = storeImage(app)

                val customEvent = customEventsRepository.storeCustomEvent(
                    reason.id,
                    timeStamp,
                    notes,
                    poi,
                    poiGroup,
                    location,
                    imageProperties?.uriStr,
                    _signatureUri.value,
                    trackingName
                )

                val atLocation =
                    buildCustomEventATLocation(
                        app,
                        reason,
                        location,
                        timeStamp,
                        poi?.serverId,
                        notes,
                        userId,
                        customEvent.guid
                    )

                // Custom event photos are recorded with trackingName as the place name, while
                // check-in photos use the POI name.
                if (imageProperties?.path != null) {
                    val photoId = app.nextEventPhotoId
                    atLocation.addExtra("photoId", photoId.toString())
                    addPhotoEvent(
                        TrackerEvent.Type.CUSTOM_EVENT_PHOTO_TAKEN,
                        timeStamp,
                        trackingName,
                        imageProperties.path!!,
                        imageProperties.uriStr,
                        imageProperties.rotation,
                        photoId
                    )
                }

                _signatureUri.value?.let {
                    val photoId = app.nextEventPhotoId
                    addSignatureExtra(atLocation, photoId)
                    val signatureProps = ImageUtils.getImageProperties(app, it)
                    addPhotoEvent(
                        TrackerEvent.Type.CUSTOM_EVENT_SIGNATURE,
                        timeStamp,
                        trackingName,
                        signatureProps.path!!,
                        it.toString(),
                        signatureProps.rotation,
                        photoId
                    )
                }

                // Links the completed forms to the custom event before its location is queued.
                addCompletedFormEventsForCustomEvent(customEvent.id, customEvent.guid)

                // A checkInId of -1 marks the queued item as a custom event; without a POI both
                // POI ids are sent as -1.
                LocationSender.addLocationToQueue(
                    context = app,
                    location = atLocation,
                    imageProps = imageProperties,
                    checkInId = -1,
                    customEventId = customEvent.id,
                    poiId = poi?.serverId ?: -1,
                    poiLocalId = poi?.localId ?: -1,
                    placeName = trackingName,
                )

                customEvent
            }
            _showCheckInProgress.value = false
            customEvent
        }
    }


    /**
     * Shared by both paths so the signature key is spelled the same way in each.
     */
    private fun addSignatureExtra(atLocation: ATLocation, signaturePhotoId: Long) {
        atLocation.addExtra("signaturePhotoId", signaturePhotoId.toString())
    }

    /**
     * Builds the location sent for a custom event: the reason id as custom event and the event
     * guid always, plus optional extras. For example, userId 0 and blank notes with no server POI
     * id leave only customEventGuid among the extras.
     */
    private fun buildCustomEventATLocation(
        context: TrackerApp,
        customEventReason: CustomEventReason,
        location: Location,
        timeStamp: Long,
        serverPoiId: Long?,
        notes: String,
        userId: Long,
        eventGuid: String,
    ): ATLocation {
        val atLocation = ATLocation(context, location.toPlainLocation())
            .setTimestamp(timeStamp)
            .setCustomEvent(customEvent = customEventReason.id)
            .addExtra("customEventGuid", eventGuid)
        serverPoiId?.let {
            atLocation.addExtra("poiId", serverPoiId.toString())
        }
        if (notes.isNotBlank()) {
            atLocation.addExtra("notes", notes)
        }
        if (userId > 0) {
            atLocation.addExtra("userId", userId.toString())
        }

        return atLocation
    }

    /**
     * Builds the location sent for a check-in with the same optional extras as the custom event
     * builder; the event code depends on checkInType and the check-in guid is always added.
     */
    private fun buildATLocation(
        context: TrackerApp,
        location: Location,
        timeStamp: Long,
        serverPoiId: Long?,
        notes: String,
        userId: Long,
        checkInGuid: String
    ): ATLocation {

        // Event code: 183 for a not effective check-in, 181 otherwise
        val event = when (checkInType) {
            CheckIn.Type.NOT_EFFECTIVE -> {
                182
            }

            else -> {
                180
            }
        } + 1

        // setTimestamp and setEvent are chained and their result is kept, while the later addExtra
        // calls are made on the kept object without using their results.
        val atLocation = ATLocation(context, location.toPlainLocation())
            .setTimestamp(timeStamp)
            .setEvent(event)
            .addExtra("checkInGuid", checkInGuid)

        serverPoiId?.let {
            atLocation.addExtra("poiId", serverPoiId.toString())
        }
        if (notes.isNotBlank()) {
            atLocation.addExtra("notes", notes)
        }
        if (userId > 0) {
            atLocation.addExtra("userId", userId.toString())
        }
        return atLocation
    }

    /**
     * On API 29 and above the row goes to the primary external volume under Pictures with
     * IS_PENDING 1, so it is not shown to other apps until the bytes are written; older versions
     * use EXTERNAL_CONTENT_URI. The bitmap is written as JPEG at quality 90, and IOException is
     * caught and logged here.
     */
    private fun insertToMediaStore(context: Context, fileName: String?, bitmap: Bitmap) {
        val contentUri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            else
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentValues = ContentValues()

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg")

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 1)
        }

        try {
            val uri = context.applicationContext.contentResolver.insert(contentUri, contentValues)
                ?: throw IOException("Failed to create MediaStore entry")
            // use closes the output stream even when compress fails and the IOException is thrown.
            context.applicationContext.contentResolver.openOutputStream(uri).use {
                if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)) {
                    throw IOException("Failed to store image")
                }
            }
            // Clearing IS_PENDING after a successful write is what publishes the entry on API 29
            // and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                context.applicationContext.contentResolver.update(uri, contentValues, null, null)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Mutates the current list in place and reassigns it, because LiveData only notifies observers
     * when its value is set. The value must be non-null, which init guarantees for completedForms.
     */
    private fun <T> addAndNotify(liveData: MutableLiveData<ArrayList<T>>, item: T) {
        val list = liveData.value!!
        list.add(item)
        liveData.value = list
    }

    /**
     * Loads the stored form JSON on IO and builds a FormDef. Contacts are loaded only when a
     * question has type "send_to_contact"; otherwise, or when the form is not found, the contact
     * list passed to function is null.
     */
    fun loadSingleForm(
        serverId: Long,
        function: (FormDef?, List<ExternalJobContact>?) -> Unit
    ) {
        viewModelScope.launch {
            val form = withContext(Dispatchers.IO) {
                val form = formsDB.retrieveCompleteFormSummary(serverId)
                form?.let { formSummary ->
                    FormDef.generateForm(formSummary.json)
                }
            }
            val formContacts =
                form?.let {
                    val containsContactSelector =
                        form.questions?.any { question ->
                            question.type == "send_to_contact"
                        } == true

                    if (containsContactSelector) {
                        withContext(Dispatchers.IO) {
                            jobsRepository.getAllOpenWithStartDateList()
                                .map {
                                    // Jobs without a start day are dropped; the rest are sorted by
                                    // start time, newest first.
                                    it.startDay?.let { startDayOrNull ->
                                        ExternalJobContact(
                                            it.objective,
                                            startDayOrNull.toDate().time,
                                            it.contactName,
                                            it.contactEmail,
                                            it.contactPhone,
                                        )
                                    }
                                }.filterNotNull()
                                .sortedByDescending { it.startDateTime }
                        }
                    } else {
                        null
                    }
                }

            function.invoke(form, formContacts)
        }
    }
}

/**
 * Reads the EXIF orientation on IO and returns degrees to rotate: 90, 180 or 270. Any other
 * orientation, including mirrored ones, and any failure to open the file give 0.
 */
suspend fun getRotation(path: String): Int {
    var rotate = 0
    val exif = withContext(Dispatchers.IO) {
        try {
            ExifInterface(path)
        } catch (e: Exception) {
            null
        }
    } ?: return 0

    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotate = 90
        ExifInterface.ORIENTATION_ROTATE_180 -> rotate = 180
        ExifInterface.ORIENTATION_ROTATE_270 -> rotate = 270
    }
    return rotate
}
/**
 * Copies a Poi into a ReferencePoint. Custom fields are turned into JSON with Gson and parsed into
 * a JSONObject, and both forms are kept. A missing server id or group id becomes -1, and isRound
 * becomes true only for the value 1.
 */
fun Poi.toReferencePoint(): ReferencePoint {
    val customFieldsStr = Gson().toJson(customFields)
    val customFieldsJson = JSONObject(customFieldsStr)

    val referencePoint = ReferencePoint()
    referencePoint.id = serverId?:-1L
    referencePoint.localId = localId
    referencePoint.name = name
    referencePoint.latitude = latitude
    referencePoint.longitude = longitude
    referencePoint.radius = radius
    referencePoint.isRound = isRound == 1
    referencePoint.localGroupID = localGroupId ?: -1
    referencePoint.groupID = serverGroupId ?: -1
    referencePoint.corners = corners
    referencePoint.setArea(area)
    referencePoint.type = type
    referencePoint.contact = contact
    referencePoint.setRemoteId(remoteId)
    referencePoint.vertices = vertices
    referencePoint.customFieldsStr = customFieldsStr
    referencePoint.customFields = customFieldsJson
    return referencePoint
}

/**
 * True when either list has an entry; for example null poiIds with an empty poiGroupIds gives
 * false.
 */
fun FormSummaryDAO.hasPoiOrPoiGroup(): Boolean{
    return !(poiIds.isNullOrEmpty() && poiGroupIds.isNullOrEmpty())
}

/**
 * A null POI or group, or one without a server id, is looked up as -1, so it matches only a list
 * that contains -1.
 */
fun FormSummaryDAO.containsPoiOrPoiGroup(poi: Poi?, poiGroup: PoiGroup?): Boolean{
    return poiIds?.contains(poi?.serverId ?: -1) == true ||
            poiGroupIds?.contains(poiGroup?.serverId ?: -1) == true
}
