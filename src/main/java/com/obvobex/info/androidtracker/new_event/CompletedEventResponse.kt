/*
 * Holds the identifiers, name, timestamp, coordinates and an optional check-in type of a completed
 * event.
 */
package com.obvobex.info.androidtracker.new_event

import com.obvobex.info.androidtracker.db.CheckIn

data class CompletedEventResponse(
    val eventId: Int,
    val eventName: String,
    val timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val eventGuid: String,
    val checkInType: CheckIn.Type? = null
)
