/*
 * Builds the permission lists once, based on the running SDK level, and checks grants through
 * ContextCompat.
 */
package com.obvobex.info.androidtracker.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/**
 * The permissions tracking needs: location, and from Android 13 posting its notifications; background location exists
 * from Android 10.
 */
object PermissionUtils {
    /**
     * Fine and coarse location are always asked for; POST_NOTIFICATIONS is added on API 33 and up.
     */
    val requiredPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION) +
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) arrayOf(Manifest.permission.POST_NOTIFICATIONS) else emptyArray()

    /**
     * Empty below API 29, where background location is not a separate permission.
     */
    val backgroundLocationPermissions: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION) else emptyArray()

    fun hasPermission(context: Context, permission: String) =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when any background permission is not granted; below API 29 the array is empty, so
     * any() gives false.
     */
    fun shouldRequestBackgroundLocationPermission(activity: Activity) =
        backgroundLocationPermissions.any { !hasPermission(activity, it) }
}
