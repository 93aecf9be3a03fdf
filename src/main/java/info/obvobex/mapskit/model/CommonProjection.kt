package info.obvobex.mapskit.model

import android.graphics.Point
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

/**
 * Converts between map coordinates and the map view's pixels.
 */
interface CommonProjection {
    val visibleRegion: VisibleRegion
    fun toScreenLocation(latLng: LatLng): Point
    fun fromScreenLocation(point: Point): LatLng

    /** visibleRegionBounds is null while the map has no size. */
    class VisibleRegion(val visibleRegionBounds: LatLngBounds?)
}
