/*
 * Stand-in for com.brandongogetap:stickyheaders, which is not served: marks the adapter items that are headers.
 */
package com.brandongogetap.stickyheaders.exposed

interface StickyHeader
