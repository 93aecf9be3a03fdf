package com.obvobex.info.androidtracker.poi

/**
 * Poi ID not found Event
 */
enum class PoiEvent {
    /**
     * This is the only value, so any PoiEvent received means the POI id was not found.
     */
    NOT_FOUND,
}
