package info.obvobex.locationrepository

/**
 * Receives the locations a repository delivers after requestLocationUpdates.
 */
fun interface LocationCallback {
    fun onLocationChanged(location: PlainLocation)
}
