/*
 * Stand-in for the map view of info.obvobex.mapskit: its Google and Huawei map renderers are not
 * served and cannot run here. A plain view (layouts name it info.obvobex.mapskit.MapView) that
 * keeps the markers, circles, polygons, info window and camera the app sets, draws them flat in
 * Web Mercator without tiles, and calls the ready, loaded, camera-idle, map-click, marker-click and
 * info-window-click callbacks. Taps hit the zoom buttons, the info window, a marker or the map, in
 * that order; a drag pans the camera while scroll gestures are on. It never rotates.
 */
package info.obvobex.mapskit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Point
import android.graphics.Rect
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.google.android.gms.maps.model.CameraPosition
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolygonOptions
import info.obvobex.mapskit.factory.MapFactory
import info.obvobex.mapskit.factory.Maps
import info.obvobex.mapskit.model.CommonCircle
import info.obvobex.mapskit.model.CommonMarker
import info.obvobex.mapskit.model.CommonMarkerOptions
import info.obvobex.mapskit.model.CommonPolygon
import info.obvobex.mapskit.model.CommonProjection
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.ln
import kotlin.math.log2
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sinh

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs), Maps {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val density = resources.displayMetrics.density
    private val markers = mutableListOf<Marker>()
    private val circles = mutableListOf<Circle>()
    private val polygons = mutableListOf<Polygon>()
    private var target = LatLng(0.0, 0.0)
    private var zoom = MIN_ZOOM
    private var type = (context.applicationContext as? MapsKitModule)?.getMapKitType() ?: Maps.Type.NORMAL
    private val padding = Rect()
    private var zoomControls = false
    private var scrollGestures = true
    private var myLocationEnabled = false
    private var myLocation: Location? = null
    private var loaded = false
    private var infoWindowMarker: Marker? = null
    private var infoWindowView: View? = null
    private var infoWindowAdapter: Maps.InfoWindowAdapter? = null
    private var cameraIdleListener: Maps.OnCameraIdleListener? = null
    private var markerClickListener: Maps.OnMapMarkerClickListener? = null
    private var mapClickListener: Maps.MapClickListener? = null
    private var mapLoadedListener: Maps.MapLoadedListener? = null
    private var infoWindowClickListener: Maps.OnMapInfoWindowClickListener? = null
    private var myLocationListener: Maps.OnMyLocationChangeListener? = null
    private val cameraIdle = Runnable { cameraIdleListener?.onCameraIdle() }
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 14 * density }
    private var downX = 0f
    private var downY = 0f
    private var panned = false

    // The renderer's lifecycle: nothing to start or release in the stand-in.
    fun onCreate(savedInstanceState: Bundle?) {}
    fun onStart() {}
    fun onResume() = updateMyLocation()
    fun onPause() {}
    fun onStop() {}
    fun onDestroy() = mainHandler.removeCallbacksAndMessages(null)
    fun onLowMemory() {}
    fun onSaveInstanceState(outState: Bundle) {}

    fun getMapAsync(listener: Maps.OnMapReadyListener) {
        mainHandler.post { listener.onMapReady(this) }
    }

    override fun setMapType(type: Maps.Type) {
        this.type = type
        invalidate()
    }

    override fun setZoomControlsEnabled(enabled: Boolean) {
        zoomControls = enabled
        invalidate()
    }

    override fun setRotateGesturesEnabled(enabled: Boolean) {}

    override fun setScrollGesturesEnabled(enabled: Boolean) {
        scrollGestures = enabled
    }

    /**
     * This stub never checks for a location permission, unlike Google Maps, which throws a
     * SecurityException when none is granted; the dot and the listener change only here, on resume
     * and when the listener is set, and take MapsKitModule's last location rather than following
     * live updates as the Google Maps location layer does.
     */
    override fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
        updateMyLocation()
    }

    // No my-location button: the camera only moves where the app or a drag puts it.
    override fun setMyLocationButtonEnabled(enabled: Boolean) {}

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        padding.set(left, top, right, bottom)
        invalidate()
    }

    override fun moveCamera(target: LatLng) = moveCamera(target, zoom)

    override fun moveCamera(target: LatLng, zoom: Float) {
        this.target = target
        this.zoom = zoom.coerceIn(MIN_ZOOM, MAX_ZOOM)
        cameraMoved()
    }

    override fun moveCamera(bounds: LatLngBounds, width: Int, height: Int, padding: Int) {
        val tile = TILE * density
        var dx = worldX(bounds.northeast, tile) - worldX(bounds.southwest, tile)
        if (dx < 0) dx += tile
        val dy = worldY(bounds.southwest, tile) - worldY(bounds.northeast, tile)
        val scale = min(max(width - 2 * padding, 1) / dx, max(height - 2 * padding, 1) / dy)
        moveCamera(bounds.center, log2(scale).toFloat())
    }

    /**
     * Google Maps animates this move; here the camera jumps at once and the idle callback is
     * posted straight away.
     */
    override fun animateCamera(target: LatLng, zoom: Float) = moveCamera(target, zoom)

    override fun getCameraPosition(): CameraPosition = CameraPosition.fromLatLngZoom(target, zoom)

    override fun addMarker(options: CommonMarkerOptions): CommonMarker = Marker(options).also { markers.add(it); invalidate() }

    override fun addCircle(options: CircleOptions): CommonCircle = Circle(options).also { circles.add(it); invalidate() }

    override fun addPolygon(options: PolygonOptions): CommonPolygon = Polygon(options).also { polygons.add(it); invalidate() }

    override fun getProjection(): CommonProjection = projection

    override fun setOnCameraIdleListener(listener: Maps.OnCameraIdleListener) {
        cameraIdleListener = listener
    }

    override fun setOnMarkerClickListener(listener: Maps.OnMapMarkerClickListener) {
        markerClickListener = listener
    }

    override fun setOnMapClickListener(listener: Maps.MapClickListener) {
        mapClickListener = listener
    }

    override fun setOnMapLoadedCallback(listener: Maps.MapLoadedListener) {
        mapLoadedListener = listener
        if (loaded) mainHandler.post { listener.onMapLoaded() }
    }

    override fun setOnInfoWindowClickListener(listener: Maps.OnMapInfoWindowClickListener) {
        infoWindowClickListener = listener
    }

    override fun setInfoWindowAdapter(adapter: Maps.InfoWindowAdapter) {
        infoWindowAdapter = adapter
    }

    override fun setOnMyLocationChangeListener(listener: Maps.OnMyLocationChangeListener) {
        myLocationListener = listener
        updateMyLocation()
    }

    /** The location comes from the app's MapsKitModule, as the last one it knows. */
    private fun updateMyLocation() {
        val location = (context.applicationContext as? MapsKitModule)?.getLastLocation()
        if (myLocationEnabled && location != null) {
            myLocation = location
            mainHandler.post { myLocationListener?.onMyLocationChange(location) }
            invalidate()
        }
    }

    private fun cameraMoved() {
        invalidate()
        mainHandler.removeCallbacks(cameraIdle)
        mainHandler.post(cameraIdle)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Loaded here means first laid out at a non-zero size, since no tiles need to come in,
        // whereas Google Maps fires its loaded callback only once rendering, tiles included, has
        // finished.
        if (!loaded && w > 0 && h > 0) {
            loaded = true
            mainHandler.post { mapLoadedListener?.onMapLoaded() }
            cameraMoved()
        }
    }

    // Web Mercator: the world is TILE dp wide at zoom 0 and doubles with each zoom level.
    private fun worldSize() = TILE * density * 2.0.pow(zoom.toDouble())

    private fun worldX(latLng: LatLng, size: Double) = (latLng.longitude + 180) / 360 * size

    private fun worldY(latLng: LatLng, size: Double): Double {
        val s = sin(Math.toRadians(latLng.latitude)).coerceIn(-0.9999, 0.9999)
        return (0.5 - ln((1 + s) / (1 - s)) / (4 * PI)) * size
    }

    private fun centerX() = padding.left + (width - padding.left - padding.right) / 2.0

    private fun centerY() = padding.top + (height - padding.top - padding.bottom) / 2.0

    private val projection = object : CommonProjection {
        override val visibleRegion: CommonProjection.VisibleRegion
            get() = CommonProjection.VisibleRegion(
                if (width == 0 || height == 0) null
                else LatLngBounds(fromScreenLocation(Point(0, height)), fromScreenLocation(Point(width, 0)))
            )

        override fun toScreenLocation(latLng: LatLng): Point {
            val size = worldSize()
            return Point(
                (centerX() + worldX(latLng, size) - worldX(target, size)).toInt(),
                (centerY() + worldY(latLng, size) - worldY(target, size)).toInt()
            )
        }

        override fun fromScreenLocation(point: Point): LatLng {
            val size = worldSize()
            val x = worldX(target, size) + point.x - centerX()
            val y = worldY(target, size) + point.y - centerY()
            return LatLng(Math.toDegrees(atan(sinh(PI * (1 - 2 * y / size)))), x / size * 360 - 180)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(if (type == Maps.Type.SATELLITE) Color.rgb(46, 74, 46) else Color.rgb(242, 239, 233))
        val metresPerPixel = cos(Math.toRadians(target.latitude)) * 2 * PI * 6378137 / worldSize()
        // Layers are drawn in a fixed order: circles, then polygons, then the location dot, then
        // markers, each in the order it was added. zIndex from the options is never read, unlike
        // Google Maps, which stacks shapes by zIndex.
        for (circle in circles.filter { it.visible }) {
            val c = projection.toScreenLocation(circle.options.center ?: continue)
            val r = (circle.options.radius / metresPerPixel).toFloat()
            fill(circle.options.fillColor)
            canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), r, paint)
            stroke(circle.options.strokeColor, circle.options.strokeWidth)
            canvas.drawCircle(c.x.toFloat(), c.y.toFloat(), r, paint)
        }
        for (polygon in polygons.filter { it.visible }) {
            val path = Path()
            // Holes from the options are not cut out, and edges stay straight on screen whatever
            // geodesic is set; Google Maps handles both.
            polygon.options.points.map { projection.toScreenLocation(it) }.forEachIndexed { i, p ->
                if (i == 0) path.moveTo(p.x.toFloat(), p.y.toFloat()) else path.lineTo(p.x.toFloat(), p.y.toFloat())
            }
            path.close()
            fill(polygon.options.fillColor)
            canvas.drawPath(path, paint)
            stroke(polygon.options.strokeColor, polygon.options.strokeWidth)
            canvas.drawPath(path, paint)
        }
        myLocation?.let {
            val p = projection.toScreenLocation(LatLng(it.latitude, it.longitude))
            fill(Color.BLUE)
            canvas.drawCircle(p.x.toFloat(), p.y.toFloat(), 6 * density, paint)
        }
        for (marker in markers.filter { it.shown }) {
            val r = marker.bounds()
            paint.alpha = (marker.opacity * 255).toInt()
            val icon = marker.icon
            if (icon != null) {
                canvas.drawBitmap(icon, r.left.toFloat(), r.top.toFloat(), paint)
            } else {
                paint.color = Color.argb(paint.alpha, 219, 68, 55)
                canvas.drawOval(r.left.toFloat(), r.top.toFloat(), r.right.toFloat(), r.bottom.toFloat(), paint)
            }
            paint.alpha = 255
        }
        val view = infoWindowView
        val rect = infoWindowBounds()
        if (view != null && rect != null) {
            canvas.save()
            canvas.translate(rect.left.toFloat(), rect.top.toFloat())
            view.draw(canvas)
            canvas.restore()
        }
        fill(Color.DKGRAY)
        canvas.drawText("Map stand-in (${MapFactory.distributeType})", padding.left + 8 * density, height - padding.bottom - 8 * density, paint)
        if (zoomControls) {
            for ((r, label) in listOf(zoomInBounds() to "+", zoomOutBounds() to "-")) {
                fill(Color.WHITE)
                canvas.drawRect(r, paint)
                fill(Color.BLACK)
                canvas.drawText(label, r.exactCenterX() - paint.measureText(label) / 2, r.exactCenterY() + paint.textSize / 3, paint)
            }
        }
    }

    private fun fill(color: Int) {
        paint.style = Paint.Style.FILL
        paint.color = color
    }

    private fun stroke(color: Int, width: Float) {
        paint.style = Paint.Style.STROKE
        paint.color = color
        paint.strokeWidth = width
    }

    private fun zoomInBounds(): Rect {
        val size = (40 * density).toInt()
        val right = width - padding.right - size / 4
        val bottom = height - padding.bottom - size / 4 - size
        return Rect(right - size, bottom - size, right, bottom)
    }

    private fun zoomOutBounds() = Rect(zoomInBounds()).apply { offset(0, height()) }

    private fun infoWindowBounds(): Rect? {
        val marker = infoWindowMarker ?: return null
        val view = infoWindowView ?: return null
        val top = marker.bounds().top
        val left = projection.toScreenLocation(marker.latLng).x - view.width / 2
        return Rect(left, top - view.height, left + view.width, top)
    }

    private fun showInfoWindow(marker: Marker) {
        // A view from getInfoContents is drawn bare here, without the default window frame that
        // Google Maps puts around contents; with no adapter view, only a marker title gives a
        // window, shown as plain text.
        val view = infoWindowAdapter?.let { it.getInfoWindow(marker) ?: it.getInfoContents(marker) }
            ?: marker.title?.let { title ->
                TextView(context).apply {
                    text = title
                    setTextColor(Color.BLACK)
                    setBackgroundColor(Color.WHITE)
                    val p = (8 * density).toInt()
                    setPadding(p, p, p, p)
                }
            }
        view?.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        view?.layout(0, 0, view.measuredWidth, view.measuredHeight)
        infoWindowMarker = if (view != null) marker else null
        infoWindowView = view
        invalidate()
    }

    /**
     * Only one-finger drags and taps are handled here: pinch and double-tap do not zoom as they do
     * in Google Maps, and extra pointers are ignored.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                panned = false
            }
            MotionEvent.ACTION_MOVE -> if (scrollGestures && (panned || abs(event.x - downX) + abs(event.y - downY) > 8 * density)) {
                panned = true
                target = projection.fromScreenLocation(Point((centerX() - event.x + downX).toInt(), (centerY() - event.y + downY).toInt()))
                downX = event.x
                downY = event.y
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
                if (panned) cameraMoved() else tap(event.x.toInt(), event.y.toInt())
                performClick()
            }
        }
        return true
    }

    private fun tap(x: Int, y: Int) {
        val marker = markers.lastOrNull { it.shown && it.bounds().contains(x, y) }
        when {
            zoomControls && zoomInBounds().contains(x, y) -> moveCamera(target, zoom + 1)
            zoomControls && zoomOutBounds().contains(x, y) -> moveCamera(target, zoom - 1)
            infoWindowBounds()?.contains(x, y) == true -> infoWindowClickListener?.onInfoWindowClick(infoWindowMarker!!)
            marker != null -> if (markerClickListener?.onMarkerClick(marker) != true) {
                // The default for an unhandled click: centre the marker and open its info window.
                showInfoWindow(marker)
                moveCamera(marker.latLng)
            }
            else -> {
                infoWindowMarker = null
                infoWindowView = null
                invalidate()
                mapClickListener?.onMapClick(projection.fromScreenLocation(Point(x, y)))
            }
        }
    }

    private inner class Marker(options: CommonMarkerOptions) : CommonMarker {
        var latLng = options.getLatLng()
        val title = options.title
        val icon = options.icon
        val anchor = options.anchor
        var opacity = options.getAlpha()
        val shown = options.isVisible()
        override var tag: Any? = options.tag

        /** The icon's rectangle on screen, or a 24 dp dot's when the marker has no icon. */
        fun bounds(): Rect {
            val p = projection.toScreenLocation(latLng)
            val w = icon?.width ?: (24 * density).toInt()
            val h = icon?.height ?: (24 * density).toInt()
            val left = p.x - (anchor.first * w).toInt()
            val top = p.y - (anchor.second * h).toInt()
            return Rect(left, top, left + w, top + h)
        }

        override fun setMarkerTag(tag: Any) {
            this.tag = tag
        }

        override fun setAlpha(alpha: Float) {
            opacity = alpha
            invalidate()
        }

        override fun setPosition(position: LatLng) {
            latLng = position
            invalidate()
        }

        override fun showInfoWindow() = showInfoWindow(this)

        override fun remove() {
            markers.remove(this)
            if (infoWindowMarker == this) {
                infoWindowMarker = null
                infoWindowView = null
            }
            invalidate()
        }
    }

    private inner class Circle(val options: CircleOptions) : CommonCircle {
        override var visible = options.isVisible
            set(value) {
                field = value
                invalidate()
            }

        override fun remove() {
            circles.remove(this)
            invalidate()
        }
    }

    private inner class Polygon(val options: PolygonOptions) : CommonPolygon {
        override var visible = options.isVisible
            set(value) {
                field = value
                invalidate()
            }

        override fun remove() {
            polygons.remove(this)
            invalidate()
        }
    }

    private companion object {
        const val TILE = 256.0
        const val MIN_ZOOM = 2f
        const val MAX_ZOOM = 21f
    }
}
