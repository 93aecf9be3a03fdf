/*
 * Stand-in for com.brandongogetap:stickyheaders, which is not served: gives the layout manager the adapter's items,
 * where the StickyHeader ones are headers.
 */
package com.brandongogetap.stickyheaders.exposed

interface StickyHeaderHandler {
    fun getAdapterData(): List<*>
}
