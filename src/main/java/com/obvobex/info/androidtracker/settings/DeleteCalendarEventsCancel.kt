/*
 * Dialog button callback that returns at once and takes no action.
 */
package com.obvobex.info.androidtracker.settings

import android.content.DialogInterface

internal object DeleteCalendarEventsCancel : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        return
    }
}
