/*
 * Writes the detail CSV text to a file named from both range labels, e.g.
 * data_consumption_detail_a__b.csv, returning the possibly null Uri.
 */
package com.obvobex.info.androidtracker.settings

import android.net.Uri

import com.obvobex.info.androidtracker.app.TrackerApp

internal suspend fun detailUri(
    activity: SettingsActivity,
    app: TrackerApp,
    fromTxt: String,
    toTxt: String,
    detail: String
): Uri? {
    return activity.storeTextToFile(app, "data_consumption_detail_${fromTxt}__$toTxt.csv", detail)
}
