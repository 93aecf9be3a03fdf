/*
 * Handle to a polygon Maps.addPolygon returns; visible shows or hides it.
 */
package info.obvobex.mapskit.model

interface CommonPolygon {
    var visible: Boolean
    fun remove()
}
