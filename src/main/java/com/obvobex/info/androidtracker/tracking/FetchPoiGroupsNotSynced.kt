/*
 * Suspending wrapper that returns the repository's list of POI groups not yet synced, unchanged.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.PoiGroup

internal suspend fun fetchPoiGroupsNotSynced(poiGroupRepository: LibraryPoiGroupRepository): List<PoiGroup> {
    return poiGroupRepository.getPoiGroupsNotSynced()
}
