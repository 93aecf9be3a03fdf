/*
 * Dialog callback with an empty body, so its button triggers no further action.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface

internal object DeleteCalendarEventsCancel : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) { }
}
