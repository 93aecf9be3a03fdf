/*
 * Looks up the POI in the local repository, else fetches it from the API by server id, and returns
 * null if neither finds it.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.library.Poi

suspend fun resolveSinglePoi(activity: TrackerActivity, poi: Poi): Poi? {
        return activity.app.libraryPoiRepository.getPoi(poi.localId, poi.serverId)
            ?: poi.serverId?.let { activity.app.api.getSingleRefPoint(it) }
}
