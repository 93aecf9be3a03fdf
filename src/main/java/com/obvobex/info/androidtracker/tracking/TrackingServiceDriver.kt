package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.Log

/**
 * Prefixes the tag to every message; persist defaults to true.
 */
internal fun logV(message: String, tag: String = "LOCATION-DRIVER", persist: Boolean = true): Unit =
    Log.v("$tag $message", null, persist)
