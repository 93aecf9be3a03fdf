package com.obvobex.info.androidtracker.poi

/**
 * Result of the data validation of a [com.obvobex.info.androidtracker.library.Poi].
 */
enum class PoiValidationResult {
    /** Poi validation failed since the remote id is invalid. */
    INVALID_REMOTE_ID,
    /** Poi validation failed since there is no group assigned to it. */
    NO_GROUP_ASSIGNED,
    /** Poi validation failed since there is no name. */
    NO_NAME,

    /** The data is ok. It fulfils all requirements. */
    SUCCESS
}
