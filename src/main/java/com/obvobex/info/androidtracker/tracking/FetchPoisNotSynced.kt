/*
 * Suspending wrapper that returns the repository's list of unsynced POIs, unchanged.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.library.LibraryPoiRepository
import com.obvobex.info.androidtracker.library.Poi

internal suspend fun fetchPoisNotSynced(poiRepository: LibraryPoiRepository): List<Poi> {
    return poiRepository.getPoisNotSynced()
}
