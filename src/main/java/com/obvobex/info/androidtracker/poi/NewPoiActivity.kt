package com.obvobex.info.androidtracker.poi

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Returns null for an empty list, because LatLngBounds.Builder.build() throws when no point was
 * included.
 */
fun List<LatLng>.bounds(): LatLngBounds? {
    return if (isNotEmpty()) {
        var builder =  LatLngBounds.Builder()
        forEach {
            builder = builder.include(it)
        }
        builder.build()
    } else {
        null
    }
}

/**
 * Zoom 14.5 at 1000 m and one level less per doubling (2000 m gives 13.5), clipped to 1..21. A
 * diameter of 0 gives 21.
 */
fun diameterToZoom(diameter: Double): Float {
    val zoom = 14.5 - Math.log(diameter / 1000) / Math.log(2.0)
    val zoomClipped = Math.min(21.0, Math.max(1.0, zoom)).toFloat()
    return zoomClipped
}
