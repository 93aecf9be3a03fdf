/*
 * Builds a callable that records one location. It creates a tracker event, inserts the location
 * row with that event's id, and on a non-negative row id tags the location with the id,
 * reserializes it and rewrites the stored string. The shared string reference is read for the
 * insert and then replaced, so the caller sees the final form.
 */
package com.obvobex.info.androidtracker.tracking

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.obvobex.info.androidtracker.models.ImageProps
import com.obvobex.info.androidtracker.tracking.db.locationDB

import kotlin.jvm.internal.Ref

internal class AddLocationToDbTransaction(private val context: Context,
                                          private val location: ATLocation,
                                          private val checkInId: Long,
                                          private val customEventId: Long,
                                          private val poiId: Long,
                                          private val poiLocalId: Long,
                                          private val placeName: String?,
                                          private val serializedLocation: Ref.ObjectRef<String>,
                                          private val imageProps: ImageProps?,
                                          private val doNotUpdateTime: Boolean) : (SQLiteDatabase) -> Unit {
    override fun invoke(transaction: SQLiteDatabase) {
        val trackerEventId: Long = LocationSender.createTrackerEvent(context, location, checkInId, customEventId, poiId, poiLocalId, placeName)
        // The caller's pre-serialized string is stored first. A negative id skips every later step
        // and leaves the reference unchanged.
        val dbID = context.locationDB.insertLocation(serializedLocation.element, imageProps, location.event, location.time, checkInId, customEventId, poiId, poiLocalId, trackerEventId)
        if (dbID >= 0) {
            // The id goes into the extras before reserializing, so the rewritten string carries
            // its own row id.
            location.addExtra("dbID", dbID.toString())
            serializedLocation.element = if (doNotUpdateTime) {
                location.serialize(context)
            } else {
                // The location's time is overwritten with the current time before it is serialized
                // again.
                location.time = System.currentTimeMillis()
                location.serializeWithSystemTime(context)
            }
            context.locationDB.updateLocationStr(dbID, serializedLocation.element)
        }
    }

}
