/*
 * Exposes the stored custom event reasons as LiveData of domain models, converting each repository
 * entity with the mapping at the end of this file.
 */
package com.obvobex.info.androidtracker.dialogs

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData

import com.obvobex.info.androidtracker.db.CustomEventReasonEntity
import com.obvobex.info.androidtracker.db.DbCustomEventReasonsRepository
import com.obvobex.info.androidtracker.models.CustomEventReason

import kotlinx.coroutines.flow.map

class EventsBottomSheetViewModel(
    private val customEventRepository: DbCustomEventReasonsRepository
): ViewModel() {
    /**
     * Because this is a getter, every read builds a new flow-backed LiveData; the fragment reads
     * it once each time its view is created.
     */
    val customEvents: LiveData<List<CustomEventReason>>
        get() = customEventRepository.getAllCustomEventReasonsAsFlow()
            .map { list -> list.map { customEvent -> customEvent.toCustomEvent() } }
            .asLiveData()
}

/**
 * Copies each field one to one, in the constructor's positional order.
 */
private fun CustomEventReasonEntity.toCustomEvent(): CustomEventReason =
    CustomEventReason(
        id,
        name,
        description,
        iconId,
        iconColor,
        poiIds,
        requiredFormIds,
        requirePhoto,
        requireSignature
    )
