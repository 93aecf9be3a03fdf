/*
 * Handle to a circle Maps.addCircle returns; visible shows or hides it.
 */
package info.obvobex.mapskit.model

interface CommonCircle {
    var visible: Boolean
    fun remove()
}
