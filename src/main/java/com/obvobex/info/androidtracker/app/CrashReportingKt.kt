/*
 * HttpUrl helpers for breadcrumb data: one maps query names to their values, the other strips the
 * whole query.
 */
package com.obvobex.info.androidtracker.app

import okhttp3.HttpUrl

internal fun HttpUrl.buildQueryParams(): MutableMap<String, Any?> {
    val map = mutableMapOf<String, Any?>()
    queryParameterNames.forEach {
        val values = queryParameterValues(it)
        // Names come from the URL itself, so each has at least one value; a repeated name, e.g.
        // ?a=1&a=2, maps to the list [1, 2].
        if (values.size == 1) {
            map[it] = values.first()
        } else {
            map[it] = queryParameterValues(it)
        }
    }
    return map
}

internal fun HttpUrl.sanitizeUrl(): String {
    val builder = newBuilder()
    queryParameterNames.forEach {
        builder.removeAllQueryParameters(it)
    }
    return builder.build().toString()
}
