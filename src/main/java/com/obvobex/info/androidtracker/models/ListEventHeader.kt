/*
 * A HEADER-type list row that carries a title and is marked as a sticky header.
 */
package com.obvobex.info.androidtracker.models

import com.brandongogetap.stickyheaders.exposed.StickyHeader
import com.obvobex.info.androidtracker.adapters.EventHistoryAdapter

class ListEventHeader(
    val headerTitle : String
) : ListEvent(EventHistoryAdapter.Type.HEADER),
    StickyHeader
