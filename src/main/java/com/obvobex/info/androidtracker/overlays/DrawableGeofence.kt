/*
 * Builds and manages a translucent map shape for one POI's geofence. compute starts a background
 * thread that looks up the POI's group colour and builds either a polygon (when the POI has
 * vertices) or a circle (when its radius is zero or more). That thread stores the shape options
 * and posts onOverlayReady through the handler. draw then adds the stored shape to the map, and
 * show, hide and removeFromMap act on the shape it returned. setRefPoint only swaps the POI, so
 * compute must run again before a redraw reflects it.
 */
package com.obvobex.info.androidtracker.overlays

import android.content.Context
import android.graphics.Color
import android.os.Handler
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolygonOptions
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.library.Poi
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonCircle
import info.obvobex.mapskit.model.CommonPolygon
import kotlinx.coroutines.runBlocking

class DrawableGeofence(private val context: Context, private val handler: Handler, var poi: Poi) :
    DrawableMapOverlay {
    private var circleOptions: CircleOptions? = null
    private var geofenceCircle: CommonCircle? = null
    private var polygonOptions: PolygonOptions? = null
    private var geofencePolygon: CommonPolygon? = null
    private var isCircle = true
    private var isReady: Boolean = false
    fun isReady(): Boolean {
        return isReady
    }

    /**
     * Blocks the calling thread on the repository lookup, which is why it runs inside
     * ComputeStuff. A missing or unparsable group colour falls back to the type colour.
     */
    private fun getColor(): Int {
        val poiGroupRepository = PoiModule(context).poiGroupRepository
        val colorStr = runBlocking {
            (poiGroupRepository.getPoiGroup(poi.localGroupId, poi.serverGroupId))?.color
        }
        val color = if(colorStr == null) getColorByType() else try {
            Color.parseColor(colorStr)
        } catch (e: IllegalArgumentException) {
            getColorByType()
        }
        // The alpha is always replaced with 100 and the RGB is kept, so GREEN becomes argb(100,
        // 47, 255, 115).
        return Color.argb(100, Color.red(color), Color.green(color), Color.blue(color))
    }

    // Fallback colour by POI type when the group has no colour
    private fun getColorByType(): Int {
        // Types not listed, 5 included, keep this opaque black, and getColor still resets its
        // alpha to 100.
        var color = Color.BLACK
        when (poi.type) {
            0 -> color =
                PURPLE
            1 -> color =
                BLUE
            2 -> color =
                YELLOW
            3 -> color =
                SKY
            4 -> color =
                GREEN
            6 -> color =
                BROWN
            7 -> color =
                GRAY
            8 -> color =
                BLACK
        }
        return color
    }

    override fun compute(callback: ReadyToDrawCallback) {
        ComputeStuff(callback).start()
    }

    /**
     * Call only after compute has reported ready. A POI with no vertices and a negative radius
     * leaves both options unset, and then nothing is drawn.
     */
    override fun draw(map: Maps?) {
        if (map == null) return
        if (isCircle) {
            circleOptions?.let { geofenceCircle = map.addCircle(it) }
        } else {
            polygonOptions?.let { geofencePolygon = map.addPolygon(it) }
        }
    }

    fun show() {
        geofencePolygon?.visible = true
        geofenceCircle?.visible = true
    }

    fun hide() {
        geofencePolygon?.visible = false
        geofenceCircle?.visible = false
    }

    /**
     * Clearing the references makes later show and hide calls do nothing until draw runs again.
     */
    fun removeFromMap() {
        geofencePolygon?.let {
            it.remove()
            geofencePolygon = null
        }
        geofenceCircle?.let {
            it.remove()
            geofenceCircle = null
        }
    }

    fun setRefPoint(refPoint: Poi) {
        poi = refPoint
    }

    private inner class ComputeStuff(private val callback: ReadyToDrawCallback) : Thread() {
        override fun run() {
            val color = getColor()
            // Vertices take priority over radius. A radius of 0 still yields a circle, and a
            // negative one leaves both options unset.
            if (poi.vertices.isNotEmpty()) {
                isCircle = false
                polygonOptions =
                    PolygonOptions().addAll(poi.vertices).fillColor(color).strokeColor(color).strokeWidth(3f)
            } else if (poi.radius >= 0) {
                isCircle = true
                circleOptions =
                    CircleOptions().center(LatLng(poi.latitude, poi.longitude)).radius(poi.radius)
                        .fillColor(color).strokeColor(color).strokeWidth(3f)
            }
            // Set even when no shape was built.
            isReady = true
            if (callback != null) {
                handler.post { callback.onOverlayReady(this@DrawableGeofence) }
            }
        }
    }

    /**
     * The alpha of 60 in these colours is overwritten by getColor.
     */
    companion object {
        val YELLOW = Color.argb(60, 255, 204, 0)
        val BLUE = Color.argb(60, 0, 153, 255)
        val PURPLE = Color.argb(60, 173, 71, 169)
        val SKY = Color.argb(60, 153, 153, 255)
        val GREEN = Color.argb(60, 47, 255, 115)
        val BROWN = Color.argb(60, 150, 100, 0)
        val GRAY = Color.argb(60, 102, 102, 102)
        val BLACK = Color.argb(60, 0, 0, 0)
    }
}
