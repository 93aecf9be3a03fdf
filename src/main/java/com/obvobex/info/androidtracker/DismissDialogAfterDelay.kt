/*
 * Waits 500 ms, then dismisses the dialog; a null dialog is ignored.
 */
package com.obvobex.info.androidtracker

import android.app.Dialog
import kotlinx.coroutines.delay

suspend fun dismissDialogAfterDelay(dialog: Dialog?) {
    delay(500)
    dialog?.dismiss()
}
