package info.obvobex.lib.pois.data

import info.obvobex.lib.pois.models.PoiGroup
import kotlinx.coroutines.flow.Flow

/**
 * The app's POI group store as the POI screens see it.
 */
interface PoiGroupRepository {
    suspend fun getPoiGroup(localId: Long?, serverId: Long?): PoiGroup?

    suspend fun getPoiGroups(): List<PoiGroup>

    fun poiGroupsFlow(): Flow<List<PoiGroup>>

    suspend fun getPoiGroupsFromServerIds(serverIds: List<Long>): List<PoiGroup>

    suspend fun insertOrUpdatePoiGroup(poiGroup: PoiGroup): Long
}
