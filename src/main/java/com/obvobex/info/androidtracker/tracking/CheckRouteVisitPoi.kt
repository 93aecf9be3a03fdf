/*
 * Fetches a POI by poiLocalId and poiId from the repository and passes on its possibly null
 * result.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi

internal suspend fun checkRouteVisitPoi(poiRepository: LibraryPoiRepository, poiLocalId: Long, poiId: Long) : Poi? {
    return poiRepository.getPoi(poiLocalId, poiId)
}
