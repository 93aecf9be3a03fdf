/*
 * Extension that copies a stored custom event reason row into the CustomEventReason model, field
 * by field.
 */
@file:JvmName("CustomEventReasonEntityKt")

package com.obvobex.info.androidtracker.db

import com.obvobex.info.androidtracker.models.CustomEventReason

fun CustomEventReasonEntity.toCustomEventReason() = CustomEventReason(
    id,
    name,
    description,
    iconId,
    iconColor,
    poiIds,
    requiredFormIds,
    requirePhoto,
    requireSignature)
