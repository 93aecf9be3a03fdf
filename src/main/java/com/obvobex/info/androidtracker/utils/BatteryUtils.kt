/*
 * Prompts the user, at most once an hour per app process state, to exempt the app from battery
 * restrictions. checkBatteryOptimizations first checks the throttle timestamp kept on TrackerApp.
 * On Huawei devices not yet marked as protected, it shows a dialog leading to the vendor's
 * protected-apps screen and stops. Otherwise, from Android M on, it shows a dialog leading to the
 * system battery-optimization settings if the package is not exempt. The shared batteryDialog
 * field keeps a second dialog from stacking on one that is still showing.
 */
package com.obvobex.info.androidtracker.utils

import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp

object BatteryUtils {

    /**
     * Single dialog shared across calls and activities; only the generic dialog clears it on
     * dismiss, so for the Huawei dialog the isShowing check is what allows a later prompt.
     */
    private var batteryDialog: AlertDialog? = null

    /**
     * One hour in milliseconds (3,600,000), compared against System.currentTimeMillis differences.
     */
    private const val ONE_HOUR: Int = 60*60*1000

    /**
     * Checks the battery optimizations for an activity.
     */
    fun checkBatteryOptimizations(activity: AppCompatActivity) {
        val trackerApp = activity.application as TrackerApp
        val ts = System.currentTimeMillis()
        // Strict comparison: with lastBatteryCheck at 10,000,000, a call at 13,600,000 is skipped
        // and one at 13,600,001 proceeds. The timestamp is updated before any dialog decision, so
        // a skipped dialog still consumes the hour.
        if (ts - trackerApp.lastBatteryCheck > ONE_HOUR) {
            trackerApp.lastBatteryCheck = ts
            if ("huawei".equals(Build.MANUFACTURER, ignoreCase = true)) {
                val prefs = activity.getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE)
                if (!prefs.getBoolean("protected", false)) {
                    val batteryDialog = this.batteryDialog
                    // If the activity is finishing or a dialog is already up, control falls
                    // through to the generic check below instead of returning.
                    if (!activity.isFinishing && (batteryDialog == null || !batteryDialog.isShowing)) {
                        this.batteryDialog = AlertDialog.Builder(activity)
                                .setTitle(R.string.battery_opt_title_huawei)
                                .setMessage(R.string.battery_opt_message_huawei)
                                .setPositiveButton(R.string.ok) { dialogInterface, i ->
                                    val intent = Intent()
                                    // Explicit component on the vendor system manager; on devices
                                    // without it, startActivity throws ActivityNotFoundException,
                                    // which is caught below.
                                    intent.component = ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")
                                    try {
                                        activity.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        e.printStackTrace()
                                    }
                                    // The app is marked protected once OK is pressed, whether or
                                    // not the vendor screen opened, so this dialog is not offered
                                    // again.
                                    prefs.edit().putBoolean("protected", true).apply()
                                }
                                .show()
                        // Returning here means the generic optimization dialog is never shown in
                        // the same call as the Huawei one.
                        return
                    }
                }
            }
            // isIgnoringBatteryOptimizations only exists from API 23, so older devices get no
            // prompt.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!powerManager.isIgnoringBatteryOptimizations(activity.packageName) && !activity.isFinishing) {
                    val batteryDialog = this.batteryDialog
                    if (batteryDialog == null || !batteryDialog.isShowing) {
                        this.batteryDialog = AlertDialog.Builder(activity)
                                .setTitle(R.string.battery_opt_title)
                                .setMessage(R.string.battery_opt_message)
                                .setPositiveButton(R.string.ok) { dialogInterface, i ->
                                    val intent = Intent()
                                    // Opens the list of all apps' optimization settings, where the
                                    // user must find this app themselves.
                                    intent.action = Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS
                                    activity.startActivity(intent)
                                }
                                .setNegativeButton(R.string.cancel, null)
                                .setOnDismissListener { this.batteryDialog = null }
                                .show()
                    }

                }
            }
        }
    }
}
