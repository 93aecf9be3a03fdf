package info.obvobex.locationrepository

import android.location.Location
import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A location as plain values, so it can be parcelled and stored as JSON. timeProcessed is when the
 * app took the fix, timestamp the fix's own time.
 */
@Parcelize
data class PlainLocation(
    val provider: String,
    val timeProcessed: Long,
    var timestamp: Long,
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val hasAccuracy: Boolean,
    val accuracy: Double,
    val bearing: Double,
    val speed: Double,
    val elapsedRealtimeNanos: Long,
    val isFromMockProvider: Boolean
) : Parcelable {
    /**
     * Distance in metres over the ellipsoid; altitudes are ignored.
     */
    fun distanceTo(other: PlainLocation): Float {
        val results = FloatArray(1)
        Location.distanceBetween(latitude, longitude, other.latitude, other.longitude, results)
        return results[0]
    }
}

@Suppress("DEPRECATION")
fun Location.toPlainLocation(timeProcessed: Long = System.currentTimeMillis()) = PlainLocation(
    provider.orEmpty(), timeProcessed, time, latitude, longitude, altitude, hasAccuracy(),
    accuracy.toDouble(), bearing.toDouble(), speed.toDouble(), elapsedRealtimeNanos, isFromMockProvider
)
