package com.obvobex.info.androidtracker

import android.content.DialogInterface

private class RequestPermissionsListener(private val activity: SplashActivity) : (DialogInterface) -> Unit {

    override fun invoke(dialog: DialogInterface) {
        // The dialog argument is ignored and is not dismissed here.
        activity.requestPermissions()
    }
}
