/*
 * Dialog callback that ignores the dialog it receives and does nothing.
 */
package com.obvobex.info.androidtracker.settings

import android.content.DialogInterface

internal object NoOpDialogClick : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) = Unit
}
