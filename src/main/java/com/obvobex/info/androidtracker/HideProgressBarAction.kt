/*
 * Hides the given progress bar when invoked; a null bar makes the call do nothing.
 */
package com.obvobex.info.androidtracker

import android.view.View
import android.widget.ProgressBar

internal class HideProgressBarAction(private val progressBar: ProgressBar?) : () -> Unit {

    override fun invoke() {
        progressBar?.visibility = View.INVISIBLE
    }
}
