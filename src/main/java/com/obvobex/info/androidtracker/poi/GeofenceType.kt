/*
 * Names the two geofence shapes a point of interest can use.
 */
package com.obvobex.info.androidtracker.poi

enum class GeofenceType {
    CIRCULAR,
    POLYGONAL
}
