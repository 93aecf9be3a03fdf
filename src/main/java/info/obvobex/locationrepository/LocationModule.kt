package info.obvobex.locationrepository

/**
 * Implemented by the application, which hands the library its location repository.
 */
interface LocationModule {
    fun getLocationRepository(): LocationRepository
}
