/*
 * Location source for the library: a one-off determineLocation, or updates sent to a callback
 * until it is removed.
 */
package info.obvobex.locationrepository

interface LocationRepository {
    fun determineLocation(suggestedLocation: PlainLocation?): PlainLocation?
    fun removeLocationUpdates(callback: LocationCallback)
    fun requestLocationUpdates(interval: Long, fastestInterval: Long, callback: LocationCallback, minDistance: Float)
}
