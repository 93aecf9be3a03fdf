/*
 * Stores a location on the IO dispatcher, then asks the sender driver to start, so the insert
 * always comes before the start request.
 */
package com.obvobex.info.androidtracker.tracking

import android.content.Context

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.models.ImageProps

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun queueLocation(location: ATLocation, context: Context,
                doNotChangeTime: Boolean, imageProps: ImageProps?, checkInId: Long, customEventId: Long, poiId: Long, poiLocalId: Long, placeName: String?) {

    Log.v("LOCATION-SENDER Adding location to DB: ${location.string()}", null, true)
    withContext(Dispatchers.IO) {
        LocationSender.addLocationToDB(context, location, doNotChangeTime, imageProps, checkInId, customEventId, poiId, poiLocalId, placeName)
        // The driver skips the start when the sender is already running.
        LocationSenderDriver.startService(context)
    }
}
