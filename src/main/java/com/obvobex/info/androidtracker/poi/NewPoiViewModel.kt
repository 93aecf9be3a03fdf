/*
 * Holds the editable state of one circular or polygonal geofence POI, including its name, group,
 * images, contact, remote id and custom fields, and saves it. setStateFromPoi fills the fields
 * from an existing Poi and the screens change them. validatePoi checks them, then storePoiAsync
 * refreshes the group and builds a ReferencePoint through toReferencePoint. It then rejects
 * duplicates, records a history event and inserts the POI and its images. Repository calls run on
 * Dispatchers.IO, and LiveData values are set back on the viewModelScope dispatcher.
 */
package com.obvobex.info.androidtracker.poi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.db.HistoryEventRepository
import com.obvobex.info.androidtracker.db.PoiImage
import com.obvobex.info.androidtracker.db.RetryState
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoi
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.ReferencePoint
import com.obvobex.info.androidtracker.models.TrackerEvent

import info.obvobex.lib.pois.models.PoiJsonSchema

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONObject

class NewPoiViewModel(
    private val uploadPoiRepository: UploadPoiReposiotry,
    private val historyEventRepository: HistoryEventRepository,
    private val poisJsonSchemaRepository: PoisJsonSchemaRepository,
    private val poiGroupRepository: LibraryPoiGroupRepository,
) : ViewModel() {

    /**
     * Only validatePoi reads these two flags: when needsGroup is true and hasGroup is false, it
     * returns NO_GROUP_ASSIGNED.
     */
    var needsGroup: Boolean = true
    var hasGroup: Boolean = false

    private var isEditMode: Boolean = false

    fun isEditMode(): Boolean {
        return isEditMode
    }

    fun setEditMode(isEditMode: Boolean) {
        this.isEditMode = isEditMode
    }

    // State for the POI being created/edited
    var poiType: GeofenceType = GeofenceType.CIRCULAR
    /**
     * -1 means no server id; setStateFromPoi maps a null serverId to -1.
     */
    var id: Long = -1
    var name: String = ""
    var groupId: Long = -1
    /**
     * setStateFromPoi stores 0 for a null local group id, unlike the -1 used for groupId.
     * toReferencePoint takes its group ids from poiGroup, not from these fields.
     */
    var localGroupId: Long = -1
    var poiGroup: PoiGroup? = null
    var images: MutableSet<PoiImage> = mutableSetOf()
    var contact: String = ""
    /**
     * This must be assigned before toReferencePoint runs for a circular POI, or the access throws.
     * For a polygon it is only the fallback centre.
     */
    lateinit var circularPoint: LatLng
    var localId: Long = 0
    /**
     * The remote id the POI had when loaded; setRemoteId accepts a re-entry of it without asking
     * the repository.
     */
    internal var originalRemoteId: String? = null
    var remoteId: String = ""
        private set

    /**
     * Starts true so a POI without a remote id passes validatePoi.
     */
    private val _validRemoteId = MutableLiveData(true)
    val validRemoteId: MutableLiveData<Boolean>
        get() = _validRemoteId

    var circularRadius: Int = 30
    var points: MutableList<LatLng> = mutableListOf()
    var customFields: MutableMap<String, String> = mutableMapOf()

    private val _jsonSchema = MutableLiveData<PoiJsonSchema>()
    val jsonSchema: LiveData<PoiJsonSchema> = _jsonSchema

    fun loadImagesForPoi(localPoiId: Long) {
        viewModelScope.launch {
            val imgs = withContext(Dispatchers.IO) {
                uploadPoiRepository.getImagesForPoi(localPoiId)
            }
            // images is a set, so loading twice adds only images not already equal to one in it.
            images.addAll(imgs)
            Log.v("Loaded poi images localPoiId=$localPoiId images=$images")
        }
    }

    fun loadJsonSchema() {
        viewModelScope.launch {
            val schema = withContext(Dispatchers.IO) {
                poisJsonSchemaRepository.fetchPoisJsonSchema()
            }
            _jsonSchema.value = schema
        }
    }

    fun setRemoteId(newRemoteId: String) {
        remoteId = newRemoteId
        // A blank id means no remote id and is always valid, with no lookup.
        if (newRemoteId.isBlank()) {
            _validRemoteId.value = true
        } else {
            viewModelScope.launch {
                // The trimmed value is checked, while remoteId keeps the text as typed.
                val valid = withContext(Dispatchers.IO) {
                    (originalRemoteId == newRemoteId.trim()) ||
                        uploadPoiRepository.isValidRemoteId(newRemoteId.trim())
                }
                // Drops stale results: if "ab" is still being checked when the user has typed
                // "abc", remoteId no longer equals "ab" and that result is ignored.
                if (remoteId == newRemoteId) {
                    _validRemoteId.value = valid
                }
            }
        }
    }

    fun storePoiAsync(): Deferred<StorePoiResult> = viewModelScope.async {
        // Update group state
        val updatedGroup = withContext(Dispatchers.IO) {
            // Reloads the group by its local and server id so a server id gained since it was
            // chosen is used. A null result keeps the old poiGroup.
            poiGroupRepository.getPoiGroup(
                poiGroup?.localId,
                poiGroup?.serverId,
            )
        }
        updatedGroup?.let {
            this@NewPoiViewModel.poiGroup = it.toPoiGroupEntity()
        }

        // Built before the IO block, so the save uses a snapshot of the fields at this moment.
        val referencePoint = toReferencePoint()

        withContext(Dispatchers.IO) {
            // Check whether a POI with these parameters may be created
            if (!isNewPoiAllowed(referencePoint)) {
                return@withContext StorePoiResult.Duplicate
            }

            // Save POI
            val eventType = if (isEditMode) {
                TrackerEvent.Type.EDIT_GEOFENCE
            } else {
                TrackerEvent.Type.NEW_GEOFENCE
            }

            // The event is added first so its id can be stored on the POI through copy(eventId).
            val localEventId = historyEventRepository.addEvent(
                TrackerEvent(eventType, referencePoint.name)
            )

            val poi = referencePoint.toPoi().copy(eventId = localEventId)
            val poiId = uploadPoiRepository.insertPoi(poi, RetryState.Status.PENDING)

            // -1 marks a failed insert; the event just added is deleted so the history keeps no
            // entry for a POI that was never stored.
            if (poiId == -1L) {
                historyEventRepository.deleteTrackerEvent(localEventId)
                return@withContext StorePoiResult.Error
            }

            // Each image is linked to the new local row id and to the server id, which is -1 for a
            // new POI.
            val poiImagesToStore = images.map {
                it.copy(localPoiId = poiId, poiId = referencePoint.id)
            }

            uploadPoiRepository.insertPoiImageIfNotExist(poiImagesToStore)

            // The returned Poi is built again from referencePoint, not from the inserted copy that
            // carries the eventId.
            return@withContext StorePoiResult.Success(referencePoint.toPoi())
        }
    }

    internal suspend fun isNewPoiAllowed(referencePoint: ReferencePoint): Boolean {
        return withContext(Dispatchers.IO) {
            uploadPoiRepository.areParamsValidForNewPoi(
                LatLng(referencePoint.latitude, referencePoint.longitude),
                referencePoint.localId,
                referencePoint.name,
                referencePoint.localGroupID,
                referencePoint.groupID
            )
        }
    }

    /**
     * A polygon needs at least three vertices, while a circle can always go on.
     */
    fun isValidToGoNext(): Boolean {
        return when (poiType) {
            GeofenceType.CIRCULAR -> true
            GeofenceType.POLYGONAL -> points.size >= 3
        }
    }

    fun setStateFromPoi(poi: Poi) {
        poiType = if (poi.isCircular) GeofenceType.CIRCULAR else GeofenceType.POLYGONAL

        when (poiType) {
            GeofenceType.CIRCULAR -> {
                points = mutableListOf()
                circularPoint = LatLng(poi.latitude, poi.longitude)
                // toInt truncates before the check, so a radius of 9.9 becomes 9 and then 30,
                // while 45.0 stays 45.
                circularRadius = if (poi.radius.toInt() < 10) {
                    30
                } else {
                    poi.radius.toInt()
                }
            }
            GeofenceType.POLYGONAL -> {
                circularRadius = 30
                points = poi.vertices.toMutableList()
                // Uses the centre of the vertices' bounds, or the POI's own coordinates when
                // bounds() returns null.
                circularPoint = poi.vertices.bounds()?.center ?: LatLng(poi.latitude, poi.longitude)
            }
        }

        contact = poi.contact ?: ""
        groupId = poi.serverGroupId ?: -1
        localGroupId = poi.localGroupId ?: 0
        name = poi.name
        id = poi.serverId ?: -1
        localId = poi.localId
        originalRemoteId = poi.remoteId
        // A null remote id becomes "" here, and toReferencePoint turns "" back into null with
        // ifEmpty.
        remoteId = poi.remoteId ?: ""
        customFields = poi.customFields.toMutableMap()
    }

    fun toReferencePoint(): ReferencePoint {
        val point = if (poiType == GeofenceType.CIRCULAR) {
            val point = ReferencePoint(
                circularPoint,
                name,
                circularRadius.toDouble(),
            )
            point.useAsAddress = 1
            point.isRound = true
            point
        } else {
            // A polygon's centre comes from its vertices and its radius is 0.0. serializeVertices
            // runs after vertices is assigned.
            val center = points.bounds()?.center ?: circularPoint
            val point = ReferencePoint(center, name, 0.0)
            point.useAsAddress = 1
            point.vertices = points
            point.isRound = false
            point.serializeVertices()
            point
        }

        // Trim contact
        point.contact = contact.trim()

        // Set group info
        poiGroup?.let { group ->
            point.localGroupID = group.localId
            // A group that has no server id yet is sent as -1.
            point.groupID = group.serverId ?: -1
        }

        point.id = id
        point.localId = localId
        point.setRemoteId(remoteId.ifEmpty { null })

        // The map is serialized once, so customFields and customFieldsStr hold the same JSON, for
        // example {"a":"1"}.
        val jsonCustomFields = Gson().toJson(customFields)

        point.customFields = JSONObject(jsonCustomFields)
        point.customFieldsStr = jsonCustomFields

        return point
    }

    fun validatePoi(): PoiValidationResult {
        return when {
            // Checks run in this order and the first failure wins. A null value counts as invalid,
            // and a name of only spaces fails as NO_NAME.
            _validRemoteId.value != true -> PoiValidationResult.INVALID_REMOTE_ID
            needsGroup && !hasGroup -> PoiValidationResult.NO_GROUP_ASSIGNED
            name.trim().isEmpty() -> PoiValidationResult.NO_NAME
            else -> PoiValidationResult.SUCCESS
        }
    }
}
