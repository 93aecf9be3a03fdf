/*
 * Bundles an optional CheckIn or CustomEventEntity with an optional PoiGroup and
 * CustomEventReason; all four fields are nullable, so callers must check which are set.
 */
package com.obvobex.info.androidtracker.adapters

import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.CustomEventEntity
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.CustomEventReason

data class EventWithGroup(
    val checkIn: CheckIn?,
    val customEvent: CustomEventEntity?,
    val group: PoiGroup?,
    val customEventReason: CustomEventReason?
)
