package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import com.obvobex.info.androidtracker.library.Poi
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarker

/**
 * The info window of a POI marker on the main map: the POI's name, with its address under it when
 * it has one. Markers of other kinds keep the map's default window.
 */
class TrackerInfoWindow(private val context: Context) : Maps.InfoWindowAdapter {

    override fun getInfoWindow(marker: CommonMarker): View? = null

    override fun getInfoContents(marker: CommonMarker): View? {
        val poi = marker.tag as? Poi ?: return null
        return TextView(context).apply {
            text = if (poi.address.isNullOrEmpty()) poi.name else "${poi.name}\n${poi.address}"
        }
    }
}
