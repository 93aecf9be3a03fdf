package info.obvobex.lib.pois.api

import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage

/**
 * Server calls the POI screens need, implemented by the app's API client.
 */
interface ApiPoiRepository {
    fun getSinglePoi(serverId: Long): Poi?

    suspend fun fetchAddress(latitude: Double, longitude: Double): String?

    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage>
}
