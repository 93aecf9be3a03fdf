/*
 * Handle to a marker that Maps.addMarker returns, for changing or removing it later.
 */
package info.obvobex.mapskit.model

import com.google.android.gms.maps.model.LatLng

interface CommonMarker {
    val tag: Any?
    fun setMarkerTag(tag: Any)
    fun setAlpha(alpha: Float)
    fun setPosition(position: LatLng)
    fun showInfoWindow()
    fun remove()
}
