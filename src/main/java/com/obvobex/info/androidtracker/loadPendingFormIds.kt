/*
 * Collects ids of completed pending forms from a fixed timestamp onward whose response stack holds
 * a picture or signature entry.
 */
package com.obvobex.info.androidtracker

import com.obvobex.info.androidtracker.db.AppDB
import org.json.JSONObject

/**
 * This value is passed as the timestamp argument to the completed-forms query.
 */
private val PHOTO_FORM_QUERY_FROM_TIMESTAMP = 1676512800000L

suspend fun loadPendingFormIds(activity: TrackerActivity): List<Long> {
    val db = AppDB.getInstance(activity)
    return db.pendingFormDao()
        .getAllCompletedFromTimestamp(PHOTO_FORM_QUERY_FROM_TIMESTAMP)
        // Keeps forms with a picture or signature response, and forms whose responses can't be parsed
        .filter { form ->
            try {
                val responses = JSONObject(form.responses)
                val responseStack = responses.getJSONArray("responseStack")
                var found = false
                // The loop stops at the first match, and an empty stack leaves found false, which
                // drops the form.
                for (i in 0 until responseStack.length()) {
                    val response = responseStack.getJSONObject(i)
                    // A missing type key throws, and the catch then keeps the form.
                    val type = response.getString("type")
                    if (type == "takepicture" || type == "signature") {
                        found = true
                        break
                    }
                }
                found
            } catch (_: Exception) {
                true
            }
        }
        .map { it.id }
}
