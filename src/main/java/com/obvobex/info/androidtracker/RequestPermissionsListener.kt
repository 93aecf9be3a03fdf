/*
 * Acts as a dialog callback that ignores the dialog and has the splash activity request
 * permissions.
 */
package com.obvobex.info.androidtracker

import android.content.DialogInterface

internal class RequestPermissionsListener(private val activity: SplashActivity) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        activity.requestPermissions()
    }
}
