/*
 * Pairs a route point with its distance and whether it is in range.
 */
package com.obvobex.info.androidtracker.models

class PendingPoiInRouteItem(
    val isInRange: Boolean,
    val distance: Float,
    val routePoint: RoutePoint
)
