/*
 * Waits 500 ms, then dismisses the dialog if one was given.
 */
package com.obvobex.info.androidtracker

import android.app.Dialog
import kotlinx.coroutines.delay

suspend fun dismissAfterDelay(dialog: Dialog?) {
    delay(500)
    dialog?.dismiss()
}
