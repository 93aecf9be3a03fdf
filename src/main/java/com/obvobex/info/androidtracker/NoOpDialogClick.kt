/*
 * Dialog click callback that ignores the dialog it receives.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface

internal object NoOpDialogClick : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {}
}
