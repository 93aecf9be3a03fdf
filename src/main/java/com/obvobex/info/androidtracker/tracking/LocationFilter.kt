package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.models.DBLocation

/**
 * Bad points get event -1. Stop events are 1 for the first point of a stop and 77 (0x4D) for
 * points staying in the stop zone.
 */
class LocationFilter {

    /**
     * Runs [filter] on the location events of [input], applies the resulting events back
     * to [input] and splits it into locations to keep (first) and locations marked
     * as bad points with event -1 (second).
     */
    fun partition(
        lastLocation: DBLocation?,
        input: List<DBLocation>
    ): Pair<List<DBLocation>, List<DBLocation>> {

        // A null result falls back to the first filtered input inside filter.
        val storedLastLocation = lastLocation?.toAtLocation(lastLocation.timestamp)
        val make = mutableListOf<DBLocation>()
        // Only location events are filtered. Other entries keep their event and land in the first
        // list unless their event is already -1.
        val atLocations = input
            .filter { it.isLocationEvent }
            .mapNotNull { it.toAtLocation(it.timestamp) }

        // Results are keyed by timestamp, so inputs with equal timestamps collapse to one entry
        // (the later one wins) and all of them get that event.
        val updatedLocations = filter(storedLastLocation, atLocations)
            .map { it.plainLocation.timestamp to it.event }
            .toMap()

        // Input objects are changed in place and keep their order.
        for(location in input) {
            val modifiedEvent = updatedLocations[location.timestamp]
            if(modifiedEvent != null) {
                location.event = modifiedEvent
            }
            make.add(location)
        }

        return make.partition { it.event != -1 }
    }

    fun filter(
        storedLastLocation: ATLocation?,
        input: List<ATLocation>
    ): List<ATLocation> {

        if (input.isEmpty()) {
            return input
        }

        logLastLocations(storedLastLocation)
        logStoredLocations(input)

        // Apply initialization of first last accepted when not stored before
        val lastLocation = storedLastLocation ?: input.firstOrNull()

        if (lastLocation == null) {
            return input
        }

        // Order matters: both jump passes mark -1 before updateEvents, which skips those points.
        filterSingleJump(lastLocation, input)
        filterTwoJumps(lastLocation, input)
        updateEvents(lastLocation, input)

        return input
    }

    /**
     * Filters a single location jumping outside current real path.
     * When window[0] is further than 50 meters from the last accepted location and
     * window[1] is within 50 meters of it, both are marked as bad points (event -1).
     *
     * lastValid - last valid location added to final selection
     */
    private fun filterSingleJump(lastValid: ATLocation, input: List<ATLocation>) {
        var lastTruth = lastValid

        input.windowed(2, 1, partialWindows = false) { window ->
            val truthToWindow0Distance = lastTruth.distanceTo(window[0])
            val truthToWindow1Distance = lastTruth.distanceTo(window[1])

            // Exactly 50 m is neither a failure nor a truth. Distances 80 and 20 mark both points;
            // 80 and 50 mark none.
            val isWindow0Failure = truthToWindow0Distance > 50
            val isWindow1Truth = truthToWindow1Distance < 50

            if (isWindow0Failure && isWindow1Truth) {
                // found failure, not update lastPoint
                window[0].event = -1
                window[1].event = -1
            } else {
                // The reference moves only to window[0], so it stays put while a jump is being
                // marked.
                lastTruth = window[0]
            }
        }
    }

    /**
     * Filters out two locations which are jumping.
     *
     * Performs [kotlin.collections.windowed] on [ATLocation] list with windows size of 3.
     * When window[0] and window[1] are further than 50 meters from the last accepted location
     * and window[2] is within 50 meters of it, all three are marked as bad points (event -1).
     *
     * lastValid - last valid location added to final selection
     */
    private fun filterTwoJumps(lastValid: ATLocation, input: List<ATLocation>) {
        var lastTruth = lastValid

        input.windowed(3, 1, partialWindows = false) { window ->
            val truthToWindow0Distance = lastTruth.distanceTo(window[0])
            val truthToWindow1Distance = lastTruth.distanceTo(window[1])
            val truthToWindow2Distance = lastTruth.distanceTo(window[2])

            val isWindow0Failure = truthToWindow0Distance > 50
            val isWindow1Failure = truthToWindow1Distance > 50
            val isWindow2Truth = truthToWindow2Distance < 50

            if (isWindow0Failure && isWindow1Failure && isWindow2Truth) {
                // found failure, not update lastPoint
                window[0].event = -1
                window[1].event = -1
                window[2].event = -1
            } else {
                lastTruth = window[0]
            }


        }

    }


    /**
     * Sets stop related events on locations not marked as bad points. Distance is measured
     * from the previously processed location, time from the last location where the
     * device moved far away.
     */
    private fun updateEvents(lastLocation: ATLocation, input: List<ATLocation>) {
        var previous = lastLocation
        var updated = lastLocation
        val stoppedWindow = arrayListOf<ATLocation>()

        for (location in input) {
            if (location.event != -1) {
                val distance = previous.distanceTo(location)
                val diff = location.time - updated.time
                var currentFlags = previous.event and 0xff
                val locationEvent = location.event

                // diff is counted from `updated`, the last far move or the starting reference.
                // Flags 0x00, distance 10 and diff 60000 end a stop window.
                if (currentFlags == 0x00 && distance < 50 && diff < 55000) {
                    // near and for short, potentially stopped
                    stoppedWindow.add(location)
                } else if (currentFlags == 0x00 && distance < 50 && diff >= 55000) {
                    // first point with stop event
                    stoppedWindow.add(location)
                    markStoppedAndClear(stoppedWindow)
                    // This location was just added to the window, so currentFlags becomes 1 if it
                    // was the only entry and 77 otherwise.
                    currentFlags = location.event
                } else if ((currentFlags == 0x01 && distance < 50) || (currentFlags == 0x4D && distance < 50)) {
                    // moved again near, but continue other stopped
                    currentFlags = 0x4D
                } else if (distance >= 50 && diff >= 55000) {
                    // moved again far away and for long, finish other stopped
                    markStoppedAndClear(stoppedWindow)
                    currentFlags = 0x00
                    updated = location
                } else if (distance >= 50) {
                    // moved again far away and for short
                    stoppedWindow.clear()
                    currentFlags = 0x00
                    updated = location
                }

                // locationEvent was read before markStoppedAndClear ran, so the 1 or 77 it set is
                // replaced here by currentFlags combined with the original flags.
                val flags = ATLocation.resolveFlags(locationEvent)
                location.event = ATLocation.applyFlagsToReason(currentFlags, flags)
                // previous advances only over points not marked -1.
                previous = location
            }
        }
    }


    private fun markStoppedAndClear(potentiallyStopped: ArrayList<ATLocation>) {
        // first is stopped, others are staying in stop zone
        for ((index, stoppedLocation) in potentiallyStopped.withIndex()) {
            // 77 is 0x4D, the value updateEvents treats as continuing a stop.
            stoppedLocation.event = if (index == 0) 1 else 77
        }
        potentiallyStopped.clear()
    }

}
