/*
 * Shows a list of points of interest as map markers. Marker options are built on a background
 * thread and then added to the map with a short animation. Callers supply pois through
 * createOverlay or addPois, and createOverlay or compute then starts a ComputeReferencePoints
 * thread. That thread turns the current list into marker options under a shared lock and posts the
 * ready callback to the handler. The callback's owner then calls draw, which replaces every marker
 * on the map with fresh ones and indexes them by poi localId for lookup, selection, viewport
 * pruning and clearing.
 */
package com.obvobex.info.androidtracker.overlays

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Point
import android.os.Handler
import android.os.SystemClock
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import androidx.collection.LongSparseArray
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.models.ReferencePoint

import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonMarker
import info.obvobex.mapskit.model.CommonMarkerOptions
import info.obvobex.mapskit.model.CommonProjection

import java.util.LinkedList
import java.util.concurrent.atomic.AtomicLong

import kotlinx.coroutines.runBlocking

class RPOverlay(val context: Context, visible: Boolean = true) : DrawableMapOverlay {
    companion object {
        /**
         * Duration in milliseconds of both animations; each frame divides elapsed time by it, so
         * 100 ms in gives a progress of 0.5.
         */
        private const val MARKER_ANIMATION_DURATION: Int = 200
        private const val FADE_IN_ANIMATION = 1
        private const val FALL_FROM_ABOVE_ANIMATION = 2
        private const val NO_ANIMATION = 3
    }

    var visible: Boolean = false
    /**
     * Created in init with the no-argument Handler constructor, so it is bound to the Looper of
     * the thread that constructs the overlay; ready callbacks and animation frames run there.
     */
    internal val handler: Handler
    private var pois: List<Poi> = listOf()
    /**
     * Markers currently on the map, keyed by poi localId; draw fills it, while removePoisOutside
     * and clearEverything empty it.
     */
    private val markersMap: LongSparseArray<PoiMarker> = LongSparseArray()
    private val oldMarkers = LongSparseArray<Marker>()
    /**
     * Output of the latest compute run, read by draw; both touch it only while holding lock.
     */
    private val markerOptionList: LinkedList<PoiMarkerOptions> = LinkedList()
    /**
     * -1 means nothing is selected, so selectedMarker then normally finds no entry.
     */
    private var selectedReferencePoint: Long

    init {
        this.visible = visible
        this.handler = Handler()
        this.selectedReferencePoint = -1L
    }

    fun selectedMarker(): PoiMarker? {
        return markersMap.get(selectedReferencePoint)
    }

    /**
     * Replaces the poi list before computing, whereas compute reuses whatever list setPois or
     * addPois left.
     */
    fun createOverlay(pois: List<Poi>, callback: ReadyToDrawCallback) {
        setPois(pois)
        ComputeReferencePoints(pois, callback).start()
    }

    override fun compute(callback: ReadyToDrawCallback) {
        ComputeReferencePoints(pois, callback).start()
    }

    override fun draw(map: Maps) {
       // Holding lock keeps a compute thread from rewriting markerOptionList while it is iterated
       // here. All existing markers are removed first, so each draw fully replaces the shown set
       // rather than adding to it.
       synchronized(lock) {
           for(i in 0 until markersMap.size()) {
               val key = markersMap.keyAt(i)
               val obj = markersMap.valueAt(i)
               obj.marker.remove()
           }
           markersMap.clear()

           for (options in markerOptionList) {
               val marker = drawMarkerWithAnimation(map, options.markerOptions, FADE_IN_ANIMATION)
               if(marker != null) {
                   marker.setMarkerTag(options.poi)
                   markersMap.put(options.poi.localId, PoiMarker(options.poi, marker))
               }
           }
       }
    }

    fun getPoi(id: Long): Poi? {
        return markersMap.get(id)?.poi
    }

    private inner class PoiMarkerOptions(var poi: Poi, var markerOptions: CommonMarkerOptions)

    inner class PoiMarker(var poi: Poi, var marker: CommonMarker)

    @Suppress("SameParameterValue")
    private fun drawMarkerWithAnimation(map: Maps, markerOptions: CommonMarkerOptions, animationType: Int): CommonMarker? {
        if (visible)
            when (animationType) {
                FADE_IN_ANIMATION -> {
                    // Fade-in: the marker starts fully transparent and a runnable on handler
                    // raises its alpha every 10 ms; with the linear interpolator alpha equals
                    // elapsed / 200, e.g. 0.25 after 50 ms.
                    val startTime = SystemClock.uptimeMillis()
                    markerOptions.setAlpha(0f)
                    val marker = map.addMarker(markerOptions)
                    val interpolator: Interpolator = LinearInterpolator()
                    handler.post(object : Runnable {
                        override fun run() {
                            val elapsed = SystemClock.uptimeMillis() - startTime
                            val t = interpolator.getInterpolation(
                                elapsed.toFloat() / MARKER_ANIMATION_DURATION
                            )

                            marker?.setAlpha(t)

                            if (t < 1.0) {
                                // Post again 10ms later.
                                handler.postDelayed(this, 10)
                            } else {
                                // Progress can overshoot, e.g. 1.05 at 210 ms, so the last frame
                                // pins alpha to exactly 1.
                                marker?.setAlpha(1.0f)
                            }
                        }
                    })
                    return marker
                }
                FALL_FROM_ABOVE_ANIMATION -> {
                    // The fall animation needs the current projection; without one the marker is
                    // simply added at its destination.
                    val proj: CommonProjection? = map.getProjection()
                    if (proj != null) {
                        val dest: LatLng = markerOptions.getLatLng()
                        val startTime = SystemClock.uptimeMillis()
                        // Start from the top edge of the screen above the destination.
                        val startPoint: Point = proj.toScreenLocation(dest)
                        startPoint.y = 0
                        val start: LatLng = proj.fromScreenLocation(startPoint)

                        markerOptions.setLatLng(start)
                        val marker = map.addMarker(markerOptions)
                        val interpolator: Interpolator = LinearInterpolator()
                        handler.post(object : Runnable {
                            override fun run() {
                                val elapsed = SystemClock.uptimeMillis() - startTime
                                val t = interpolator.getInterpolation(elapsed.toFloat() / MARKER_ANIMATION_DURATION)
                                // Each frame moves linearly from start to dest; at t = 0.5 the
                                // marker sits halfway in both latitude and longitude.
                                val lng = t * dest.longitude + (1 - t) * start.longitude
                                val lat = t * dest.latitude + (1 - t) * start.latitude
                                marker?.setPosition(LatLng(lat, lng))
                                if (t < 1.0) {
                                    // Post again 10ms later.
                                    handler.postDelayed(this, 10)
                                } else {
                                    marker?.setPosition(dest)
                                }
                            }
                        })
                        if (marker != null) {
                            return marker
                        }
                    }
                    return map.addMarker(markerOptions)
                }
                NO_ANIMATION -> return map.addMarker(markerOptions)
                else -> return null
            }
        else{
            markerOptions.setVisible(false)
            return map.addMarker(markerOptions)
        }
    }

    @Synchronized
    private fun setPois(pois: List<Poi>) {
        this.pois = pois
    }

    @Synchronized
    fun addPois(pois: List<Poi>) {
        // An empty current list is replaced outright, skipping the duplicate check.
        if (this.pois.isEmpty()) {
            setPois(pois)
        } else {
            val newRps = ArrayList<Poi>()
            for (poi in pois) {
                // Pois with localId -1 never match, so they are always appended, and incoming pois
                // are compared only against the existing list, not against each other. Example:
                // existing ids 1 and 2 plus incoming 2, 3 and -1 appends 3 and -1.
                val alreadyExists = this.pois.any { (it.localId != -1L && poi.localId != -1L) && it.localId == poi.localId }
                if (!alreadyExists) {
                    newRps.add(poi)
                }
            }
            val allPois = this.pois.toMutableList()
            allPois.addAll(newRps)
            // Only the stored list changes; the markers appear after the next compute and draw.
            this.pois = allPois
        }
    }

    /**
     * Null clears the selection by storing the -1 sentinel.
     */
    fun setSelectedPoi(selectedPoiLocalId: Long?) {
        if(selectedPoiLocalId == null) {
            selectedReferencePoint = -1L
        } else {
            selectedReferencePoint = selectedPoiLocalId
        }
    }

    @Synchronized
    fun removeOldFromMap() {
        // Takes each marker off the map before the whole array is emptied.
        for (i in 0 until oldMarkers.size()) {
            oldMarkers.valueAt(i).remove()
        }
        oldMarkers.clear()
    }

    fun removePoisOutside(bounds: LatLngBounds) {
        var i = 0
        // Walks by index because entries are removed while iterating; after a removal, i is
        // stepped back so the entry that shifted into slot i is checked next.
        while (i < markersMap.size()){
            val poi = markersMap.valueAt(i).poi
            val pointer = LatLng(poi.latitude, poi.longitude)
            if (!bounds.contains(pointer)) {
                markersMap[poi.localId]?.marker?.remove()
                markersMap.remove(poi.localId)
                i--
            }
            i++
        }
    }

    /**
     * Draws the tack drawable into a new ARGB_8888 bitmap of its intrinsic size, tinted with the
     * given color int. Returns null if the drawable cannot be loaded.
     */
    private fun getColoredBitmapIcon(i: Int): Bitmap? {
        val options = BitmapFactory.Options()
        options.inPreferredConfig = Bitmap.Config.ARGB_8888
        val iconDrawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_poi_tack, null)
        if (iconDrawable != null) {
            val result = Bitmap.createBitmap(iconDrawable.getIntrinsicWidth(), iconDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(result)
            iconDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight())
            DrawableCompat.setTint(iconDrawable, i)
            iconDrawable.draw(canvas)
            return result
        }
        return null
    }

    /**
     * Removes all current markers from the map, empties every store and resets the selection;
     * markerOptionList is cleared under lock so it is not emptied in the middle of a draw or
     * compute.
     */
    fun clearEverything() {
        for(i in 0 until markersMap.size()) {
            val obj = markersMap.valueAt(i)
            obj.marker.remove()
        }
        oldMarkers.clear()
        markersMap.clear()
        synchronized(lock) {
            markerOptionList.clear()
        }
        selectedReferencePoint = -1L
    }

    private val lock = Any()

    /**
     * Bumped for each ComputeReferencePoints created, so only the newest one publishes its
     * results.
     */
    private val computeGeneration = AtomicLong()

    inner class ComputeReferencePoints(private val pois: List<Poi>, private val callback: ReadyToDrawCallback?) : Thread() {
        // The generation is taken at construction, not at start. Example: threads are created as 1
        // then 2; if 1 runs after 2 was created, it sees the counter at 2 and exits without
        // touching markerOptionList.
        private val generation = computeGeneration.incrementAndGet()

        override fun run() {
            synchronized(lock) {
                if (generation != computeGeneration.get()) return
                markerOptionList.clear()
                markerOptionList.addAll(
                    pois.map {  poi ->
                        val pointer: LatLng = LatLng(poi.latitude, poi.longitude)
                        val name: String = poi.name
                        val icon: Bitmap = getIcon(poi)
                        val markerOptions =
                            CommonMarkerOptions(pointer, name, icon, anchor = 0f to 1f, tag = "rp-" + poi.localId);
                        PoiMarkerOptions(poi, markerOptions)
                    }
                )
            }
            // Checked again after releasing lock, so a run overtaken by a newer thread while it
            // was mapping does not fire its callback.
            if (callback != null && generation == computeGeneration.get()) {
                // onOverlayReady runs on the handler's thread, where draw can then work with the
                // map.
                handler.post { callback.onOverlayReady(this@RPOverlay) }
            }
        }

        private fun getIcon(poi: Poi): Bitmap {
            val bitmap: Bitmap
            // Builds a PoiModule for each poi to reach the group repository. runBlocking holds
            // this background thread until the group's color is read, and a missing group gives
            // null.
            val poiGroupRepository : LibraryPoiGroupRepository = PoiModule(context).poiGroupRepository;
            val groupColor = runBlocking {
                poiGroupRepository.getPoiGroup(poi.localGroupId, poi.serverGroupId)?.color
            }
            // The default icon follows the poi type; it is returned when there is no group color
            // or the color string cannot be parsed.
            bitmap = BitmapFactory.decodeResource(context.resources, ReferencePoint.getResourceIcon(poi.type))
            // A parseable group color swaps the type icon for the tinted tack icon, and parse
            // errors are caught so the type icon is used instead.
            if (groupColor != null) {
                val coloredBitmap = try {
                    getColoredBitmapIcon(Color.parseColor(groupColor))
                } catch (e: IllegalArgumentException) {
                    null
                } catch (e: StringIndexOutOfBoundsException) {
                    null
                }
                if (coloredBitmap != null) {
                    return coloredBitmap
                }
            }
            return bitmap
        }
    }
}
