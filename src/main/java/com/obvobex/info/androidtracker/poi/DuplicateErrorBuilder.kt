package com.obvobex.info.androidtracker.poi

import android.content.DialogInterface
import com.obvobex.info.androidtracker.R
import org.jetbrains.anko.AlertBuilder

/**
 * Anko alert builder telling that the POI was not saved because an equal one exists.
 */
object DuplicateErrorBuilder : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(dialog: AlertBuilder<out DialogInterface>) = with(dialog) {
        titleResource = R.string.error_creating_poi
        messageResource = R.string.lib_pois_error_duplicate
        positiveButton(R.string.ok) {
        }
    }
}
