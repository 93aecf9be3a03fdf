/*
 * Formats an endpoint and its byte total as one summary row, e.g. ("a", 150) gives "a,150".
 */
package com.obvobex.info.androidtracker.settings

internal object EndpointSummaryFormatter : (Pair<String, Long>) -> CharSequence {

    override fun invoke(item: Pair<String, Long>): CharSequence {
        return "${item.first},${item.second}"
    }
}
