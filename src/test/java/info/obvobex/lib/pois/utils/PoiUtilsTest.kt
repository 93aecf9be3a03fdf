/*
 * Checks PoiUtils on a polygon POI whose shape is given as WKT. Being inside depends on the
 * polygon alone. The distance to the geofence is measured to the polygon's edge in whole metres.
 * Being in range widens the polygon by the POI's radius, so one point can be outside the polygon
 * yet in range for a large enough radius.
 */
package info.obvobex.lib.pois.utils

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil
import info.obvobex.lib.pois.models.Poi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class PoiUtilsTest {

    // A square of about 111 m a side, written as the server writes corners.
    private fun square(radius: Double) = Poi(
        -1L, null, "Square", 0.0005, 0.0005, radius, false, null, null,
        "POLYGON((0 0,0.001 0,0.001 0.001,0 0.001,0 0))", 0.0, null, null, null, emptyMap()
    )

    @Test
    fun polygonRangeIsWidenedByTheRadius() {
        // 50 m east of the square's east side.
        val outside = SphericalUtil.computeOffset(LatLng(0.0005, 0.001), 50.0, 90.0)

        assertFalse(PoiUtils.isInsidePoi(outside, square(10.0)))
        // The point was offset 50 m from the east edge, and the distance comes back as that whole
        // number of metres.
        assertEquals(50, PoiUtils.shortestDistanceToGeofence(outside, square(10.0)))
        // 50 m is more than the 10 m radius, so the point is out of range, but it is within a
        // radius of 100 m.
        assertFalse(PoiUtils.isInRangeOfPoi(outside, square(10.0)))
        assertTrue(PoiUtils.isInRangeOfPoi(outside, square(100.0)))
        assertTrue(PoiUtils.isInsidePoi(LatLng(0.0005, 0.0005), square(10.0)))
    }
}
