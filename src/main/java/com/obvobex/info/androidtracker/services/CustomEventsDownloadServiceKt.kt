/*
 * Converts an API custom event reason into its database entity, copying fields in order.
 */
package com.obvobex.info.androidtracker.services

import com.obvobex.info.androidtracker.db.CustomEventReasonEntity
import com.obvobex.info.androidtracker.models.ApiCustomEventReason

internal fun ApiCustomEventReason.toCustomEventReasonEntity(): CustomEventReasonEntity = CustomEventReasonEntity(
        id,
        name,
        description,
        iconId,
        iconColor,
        poiIds,
        requiredFormIds,
        requirePhoto == 1,
        requireSignature == 1)
