/*
 * Holds a check-in photo's file, orientation, timestamp and linked event id.
 */
package com.obvobex.info.androidtracker.models

data class CheckInPhoto(var id: Long, val photoID: Long, val path: String, val uri: String?, val orientation: Int = 0, val timestamp: Long, var eventId: Long = -1)
