/*
 * Dialog click callback that opens the system location-source settings screen through the held
 * activity.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings

internal class OpenLocationSettings(
    private val activity: TrackerActivity
) : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        // The dialog is left as it is, because nothing here dismisses it.
        activity.startActivity(intent)
    }
}
