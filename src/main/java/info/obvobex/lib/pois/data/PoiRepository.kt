/*
 * The create screen checks a POI with areParamsValidForNewPoi, stores it with storePoi and then
 * adds its photos, while the select dialog searches by location.
 */
package info.obvobex.lib.pois.data

import com.google.android.gms.maps.model.LatLng
import info.obvobex.lib.pois.models.Poi
import info.obvobex.lib.pois.models.PoiImage

/**
 * The app's POI store as the POI screens see it. A localId of -1 marks a POI not stored yet.
 */
interface PoiRepository {
    fun isValidRemoteId(remoteId: String): Boolean

    /**
     * The create screen passes -1 as localId for a new POI and refuses the save with its duplicate
     * error when this is false.
     */
    suspend fun areParamsValidForNewPoi(
        latLng: LatLng,
        localId: Long,
        name: String,
        localGroupId: Long?,
        serverGroupId: Long?
    ): Boolean

    suspend fun getImagesForPoi(localPoiId: Long): List<PoiImage>

    suspend fun getPoiByIds(localId: Long?, serverId: Long?): Poi?

    suspend fun getPoiGroupLocalId(serverGroupId: Long?): Long?

    suspend fun getPoisByHint(hint: String): List<Poi>

    /**
     * The select dialog passes server ids converted from Int and an empty group list.
     */
    suspend fun getPoisContainingLocationByIdsOrGroupIds(
        latitude: Double,
        longitude: Double,
        poiIds: ArrayList<Long>,
        poiGroupIds: ArrayList<Long>
    ): List<Poi>

    suspend fun getPoisFromServerIds(poiIds: ArrayList<Long>): List<Poi>

    suspend fun getPoisWhichBoundsContainLocation(latitude: Double, longitude: Double): List<Poi>

    suspend fun insertPoi(poi: Poi): Long

    suspend fun insertPoiImageIfNotExist(images: List<PoiImage>)

    /**
     * The create screen treats -1 as a failed store and otherwise uses the result as the POI's
     * local id.
     */
    suspend fun storePoi(poi: Poi): Long
}
