/*
 * Stand-in for com.brandongogetap:stickyheaders, which is not served: a vertical LinearLayoutManager that lays out
 * the items, headers included, in line. Pinning the current header at the top is left out (cosmetic).
 */
package com.brandongogetap.stickyheaders

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler

class StickyLayoutManager(context: Context, headerHandler: StickyHeaderHandler) : LinearLayoutManager(context) {
    /** Pinned headers would be drawn raised; with no pinned header there is nothing to raise. */
    fun elevateHeaders(elevateHeaders: Boolean) = Unit
}
