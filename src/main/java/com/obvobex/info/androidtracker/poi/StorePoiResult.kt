package com.obvobex.info.androidtracker.poi

import com.obvobex.info.androidtracker.library.Poi

/**
 * Result type for storing a new POI entry.
 */
sealed class StorePoiResult {
    /**
     * POI successfully stored.
     *
     * @property poi The new POI as it is persisted.
     */
    class Success(val poi: Poi) : StorePoiResult()

    /**
     * The operation failed, the POI could not be stored.
     */
    object Error : StorePoiResult()

    /**
     * The operation failed, the POI already exists.
     */
    object Duplicate : StorePoiResult()
}
