package com.obvobex.info.androidtracker.adapters

import android.location.Location
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup

/**
 * Lets an adapter take a new location along with the POIs in range, drop those POIs, and receive
 * the POI groups used for display.
 */
interface UpdatableWithLocation {
    fun addLocationAndPlaces(
        location: Location,
        pois: ArrayList<Poi>
    )

    fun clearPoisInRange()
    fun setGroups(groups: List<PoiGroup>)
}
