package com.obvobex.info.androidtracker.models

import com.obvobex.info.androidtracker.tracking.ATLocation

class DBLocation(var timestamp: Long, val locationStr: String) {
    var id: Long = 0
    var checkinID: Long = 0
    var trackerEventID: Long = 0
    var event: Int = 0
    var poiID: Long = 0
    var poiLocalID: Long = 0
    var customEventId : Long = 0
    var imageProps: ImageProps =
            ImageProps()

    override fun toString(): String {
        return "DBLocation[id=$id, timestamp=$timestamp, event=$event]"
    }

    /**
     * This is recomputed on every read, so it follows later changes to event.
     */
    val isLocationEvent: Boolean
        get() = ATLocation.isLocationEvent(event)
}
