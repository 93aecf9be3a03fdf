/*
 * Holds the state of a single point-of-interest screen: loadPOI finds the point by local id and
 * optional server id, then publishes its cached JSON schema, the point itself, its images and the
 * group list as LiveData. A missing point is reported once through the event stream instead.
 * loadPrefs is independent and only updates the edit-permission flag. All LiveData writes happen
 * inside viewModelScope coroutines.
 */
package com.obvobex.info.androidtracker.poi

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope

import com.obvobex.info.androidtracker.db.PoiImage
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.repository.PreferencesRepository

import info.obvobex.lib.pois.models.PoiJsonSchema

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PoiViewModel(
    private val poiRepository: LibraryPoiRepository,
    private val uploadPoiRepository: UploadPoiReposiotry,
    private val poisJsonSchemaRepository: PoisJsonSchemaRepository,
    private val poiGroupRepository: LibraryPoiGroupRepository,
    private val preferencesRepository: PreferencesRepository
) : ViewModel() {

    private val _poi = MutableLiveData<Poi?>(null)
    val poi: LiveData<Poi?> = _poi

    private val _jsonSchema = MutableLiveData<PoiJsonSchema?>(null)
    val jsonSchema: LiveData<PoiJsonSchema?> = _jsonSchema

    /**
     * A rendezvous channel, so send suspends until the event LiveData below has an active observer
     * collecting it, and each event is delivered once.
     */
    private val _event = Channel<PoiEvent>()
    val event = _event.receiveAsFlow().asLiveData(Dispatchers.IO)

    private val _editPoiPermission = MutableLiveData(false)
    val editPoiPermission: LiveData<Boolean> = _editPoiPermission

    private val _images = MutableLiveData<List<PoiImage>?>(null)
    val images: LiveData<List<PoiImage>?> = _images

    private val _poiGroups = MutableLiveData<List<PoiGroup>?>(null)
    val poiGroups: LiveData<List<PoiGroup>?> = _poiGroups


    fun loadPOI(localPoiId: Long, serverPoiId: Long?) {
        viewModelScope.launch {
            val poi = withContext(Dispatchers.IO) {
                poiRepository.getPoi(localPoiId, serverPoiId)
            }
            // Returning here also skips loading images and groups, so those values stay null.
            if (poi == null) {
                _event.send(PoiEvent.NOT_FOUND)
                return@launch
            }
            // The schema is set before the point, so an observer reacting to poi already finds
            // jsonSchema filled in.
            _jsonSchema.value = poisJsonSchemaRepository.getCachedPoisJsonSchema()
            _poi.value = poi
            // Images and groups load in separate coroutines, so their completion order is not
            // fixed.
            fetchPoiImages(localPoiId, serverPoiId)
            loadPoiGroups()
        }
    }

    fun loadPrefs() {
        viewModelScope.launch {
            val prefs = withContext(Dispatchers.IO) {
                preferencesRepository.getPreferences()
            }
            // Missing preferences leave editing disabled.
            _editPoiPermission.value =
                prefs?.isRefPointsModify ?: false
        }
    }

    private fun loadPoiGroups() {
        viewModelScope.launch {
            val groups = poiGroupRepository.getPoiGroups()
            _poiGroups.value = groups.map { it.toPoiGroupEntity() }
        }
    }

    private fun fetchPoiImages(localPoiId: Long, serverPoiId: Long?) {
        viewModelScope.launch {
            _images.value = uploadPoiRepository.fetchNetworkImagesAndLoadLocal(localPoiId, serverPoiId)
        }
    }
}
