package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.Log
import info.obvobex.locationrepository.PlainLocation

object ActivityRecognizer {
    /**
     * Detects activity transition based on the previous state and recent locations.
     *
     * The current activity is detected by [recognizeActivity] and compared with [wasMoving].
     * When not enough data is passed, the previous state is kept.
     *
     * @param locations recently passed locations as [List]
     * @param wasMoving whether the previous state was moving
     * @param distanceThreshold minimum distance in [m] to consider activity as active.
     * If locations are in a radius of smaller then defined then the activity will be NOT_MOVING,
     * in case of distance above defined threshold, the activity will be MOVING
     *
     * @return [ActivityRecognitionResult] as result
     */
    fun recognizeActivityTransition(
        locations: List<PlainLocation>,
        wasMoving: Boolean,
        distanceThreshold: Float,
    ): ActivityRecognitionResult {

        val activity = recognizeActivity(locations, distanceThreshold)

        // recognizeActivity only returns MOVING, NOT_MOVING or NOT_ENOUGH_DATA, so these six
        // branches cover every case; else throws IllegalStateException only if that changes.
        val result = when {
            // was moving, not enough data to decide, keeps moving
            wasMoving && activity == ActivityRecognitionResult.NOT_ENOUGH_DATA -> {
                logDriverV("Keeps moving, not enough data locations=${locations.size}")
                ActivityRecognitionResult.MOVING
            }

            // wasn't moving before and keeps NOT moving
            !wasMoving && activity == ActivityRecognitionResult.NOT_ENOUGH_DATA -> {
                logDriverV("Keeps NOT moving, not enough data locations=${locations.size} ")
                ActivityRecognitionResult.NOT_MOVING
            }

            // Keeps moving
            wasMoving && activity == ActivityRecognitionResult.MOVING -> {
                logDriverV("Keeps moving, detected moving")
                ActivityRecognitionResult.MOVING
            }

            // Keeps not moving
            !wasMoving && activity == ActivityRecognitionResult.NOT_MOVING -> {
                logDriverV("Keeps NOT moving, detected NOT moving")
                ActivityRecognitionResult.NOT_MOVING
            }

            // transition to NOT_MOVING detected
            wasMoving && activity == ActivityRecognitionResult.NOT_MOVING -> {
                logDriverV("Detected transition to NOT moving")
                ActivityRecognitionResult.TRANSITION_TO_NOT_MOVING
            }

            // transition to MOVING detected
            !wasMoving && activity == ActivityRecognitionResult.MOVING -> {
                logDriverV("Detected transition to moving")
                ActivityRecognitionResult.TRANSITION_TO_MOVING
            }

            else -> error("Not handled transition wasMoving=$wasMoving isMoving=$activity")
        }

        return result
    }


    /**
     * Detects activity by counting previous locations further than [distanceThreshold]
     * from the last one. Any such location means MOVING, none of them over more than
     * 55 seconds of tracking means NOT_MOVING, otherwise NOT_ENOUGH_DATA.
     */
    fun recognizeActivity(
        locations: List<PlainLocation>,
        distanceThreshold: Float,
    ): ActivityRecognitionResult {

        // With fewer than two locations there is no earlier point to compare against the newest,
        // so the result is always NOT_ENOUGH_DATA.
        val activity: ActivityRecognitionResult = if (locations.size >= 2) {
            // Sorting makes the newest location last whatever the input order; sortedBy returns a
            // new list and leaves the input as it is.
            val sortedLocations = locations.sortedBy { it.timestamp }
            val lastLocation = sortedLocations.last()
            val prevLocations = sortedLocations.dropLast(1)

            val aboveDistanceCount = prevLocations.count {
                it.distanceTo(lastLocation) > distanceThreshold
            }

            val isMovingCurrent = aboveDistanceCount > 0
            // prevLocations is never empty here because size >= 2. trackingTime spans oldest to
            // newest, e.g. timestamps 0 and 60000 give 60000, which is above 55000.
            val trackingTime: Long = lastLocation.timestamp - prevLocations.first().timestamp

            Log.d(
                "LOCATION-TRACKER recognizeActivity lastLocationTime=${lastLocation.timestamp} " +
                        "trackingTime=$trackingTime aboveDistanceCount=$aboveDistanceCount " +
                        "prevLocationsCount=${prevLocations.size}"
            )

            // One far location is enough for MOVING however short the span, while stillness needs
            // a span over 55000, e.g. 40000 of stillness is NOT_ENOUGH_DATA.
            when {
                // Not moving locations in more than 55 seconds.
                !isMovingCurrent && trackingTime > 55000L -> {
                    ActivityRecognitionResult.NOT_MOVING
                }

                // Moving current
                isMovingCurrent -> {
                    ActivityRecognitionResult.MOVING
                }

                else -> {
                    ActivityRecognitionResult.NOT_ENOUGH_DATA
                }
            }
        } else {
            ActivityRecognitionResult.NOT_ENOUGH_DATA
        }

        return activity
    }

    /**
     * Only recognizeActivityTransition produces the two TRANSITION values; recognizeActivity never
     * returns them.
     */
    enum class ActivityRecognitionResult {
        TRANSITION_TO_MOVING,
        TRANSITION_TO_NOT_MOVING,
        NOT_ENOUGH_DATA,
        MOVING,
        NOT_MOVING
    }
}
