/*
 * Sends the user to grant background location, either as a runtime permission request or through a
 * settings screen, depending on the Android version.
 */
package com.obvobex.info.androidtracker.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat

object IntentUtils {

    fun showBackgroundLocationPermissionScreen(activity: Activity, requestCode: Int) {
        // From Android 11 request background location at runtime, otherwise open the location settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The outcome arrives in the activity's onRequestPermissionsResult under requestCode.
            ActivityCompat.requestPermissions(
                activity,
                PermissionUtils.backgroundLocationPermissions,
                requestCode
            )
        } else {
            val i = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS).setData(Uri.parse("package:"+activity.packageName))
            // When no activity handles the intent with this package data, startActivity would
            // throw, so the app details screen is opened instead.
            if (i.resolveActivity(activity.packageManager) != null)
                activity.startActivity(i)
            else    // Just show app's general settings screen.
                activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri.parse("package:"+activity.packageName)))
        }
    }

}
