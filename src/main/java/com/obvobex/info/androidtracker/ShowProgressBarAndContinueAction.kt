/*
 * Shows the progress bar if there is one, then resumes the splash activity's flow with both flags
 * set to false.
 */
package com.obvobex.info.androidtracker

import android.view.View
import android.widget.ProgressBar

internal class ShowProgressBarAndContinueAction(
        private val progressBar: ProgressBar?, private val activity: SplashActivity
) : () -> Unit {

    override fun invoke() {
        progressBar?.visibility = View.VISIBLE
        activity.continueFlow(false, false)
    }
}
