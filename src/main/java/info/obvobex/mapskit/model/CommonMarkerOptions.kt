package info.obvobex.mapskit.model

import android.graphics.Bitmap
import com.google.android.gms.maps.model.LatLng

/**
 * A marker to add: icon drawn with its anchor (fractions of its width and height) on the position.
 */
class CommonMarkerOptions(
    private var position: LatLng,
    val title: String?,
    val icon: Bitmap?,
    val anchor: Pair<Float, Float> = 0.5f to 1f,
    val tag: Any? = null
) {
    private var alpha = 1f
    private var visible = true

    fun getLatLng(): LatLng = position

    fun setLatLng(latLng: LatLng) {
        position = latLng
    }

    fun getAlpha(): Float = alpha

    fun setAlpha(alpha: Float) {
        this.alpha = alpha
    }

    fun isVisible(): Boolean = visible

    fun setVisible(visible: Boolean) {
        this.visible = visible
    }
}
