/*
 * Fetches the vehicle route for this device from the API and returns it with a flag that is true
 * when an IOException occurred.
 */
package com.obvobex.info.androidtracker

import android.text.TextUtils
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.models.VehicleRoute
import java.io.IOException

suspend fun downloadVehicleRoute(activity: TrackerActivity): Pair<VehicleRoute?, Boolean> {
    val app = activity.applicationContext as TrackerApp
    val existing = app.currentVehicleRoute
    var route: VehicleRoute? = null
    val failed = try {
        // The boolean is true only when the stored route has a non-empty checksum, so a null route
        // or null checksum gives false.
        route = app.api.getVehicleRoute(
            app.uniqueID,
            !TextUtils.isEmpty(existing?.checksum),
            app.currentVehicleRoute
        )
        false
    } catch (e: IOException) {
        e.printStackTrace()
        // Here the route stays null, giving (null, true), while other exceptions propagate to the
        // caller.
        true
    }
    return Pair(route, failed)
}
