/*
 * A location callback that ignores its argument, for callers that need no action.
 */
package com.obvobex.info.androidtracker.tracking

import com.obvobex.info.androidtracker.models.DBLocation

internal object RemoveLocationsNoOp: (DBLocation) -> Unit {
    override fun invoke(it: DBLocation) {
    }
}
