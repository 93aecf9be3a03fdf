package com.obvobex.info.androidtracker.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.provider.Settings
import com.obvobex.info.androidtracker.app.TrackerApp

/**
 * Receives system time and timezone changes.
 * Starts or schedules tracking service if automatic date and time settings changed.
 */
class AutoTimeReceiver : BroadcastReceiver() {

    /**
     * Performs an action when settings change.
     *
     * @param context [Context]
     * @param intent [Intent]
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (intent.action == Intent.ACTION_TIME_CHANGED || intent.action == Intent.ACTION_TIMEZONE_CHANGED) {
            // Throws ClassCastException if the application object is not a TrackerApp.
            val app = context.applicationContext as TrackerApp
            // The service is started or scheduled only when this returns true; otherwise the
            // broadcast has no effect.
            if (app.autoDateTimeSettingsChanged()) {
                TrackingServiceDriver.startForcedOrScheduleService(
                    context,
                    app.isTrackingForced,
                    System.currentTimeMillis()
                )
            }
        }
    }

    companion object {

        /**
         * Checks if automatic timezone is enabled.
         *
         * @param context [Context] to read the SettingsContentProvider
         * @return `true` if automatic time zone is enabled, `false` otherwise
         */
        fun isAutoTimezoneEnabled(context: Context): Boolean {
            var autoTimezone = false
            try {
                // Only a stored value of exactly 1 counts as enabled.
                autoTimezone =
                    Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME_ZONE) == 1
            } catch (e: Settings.SettingNotFoundException) {
                // A missing setting is logged and treated as disabled.
                e.printStackTrace()
            }
            return autoTimezone
        }

        /**
         * Checks if automatic date and time is enabled.
         *
         * @param context [Context] to read the SettingsContentProvider
         * @return `true` if automatic date and time is enabled, `false` otherwise
         */
        fun isAutoDateTimeEnabled(context: Context): Boolean {
            var autoTime = false
            try {
                // Only a stored value of exactly 1 counts as enabled.
                autoTime =
                    Settings.Global.getInt(context.contentResolver, Settings.Global.AUTO_TIME) == 1
            } catch (e: Settings.SettingNotFoundException) {
                e.printStackTrace()
            }
            return autoTime
        }

        /**
         * Whether automatic date, time and timezone are enabled by checking system settings.
         *
         * @param context [Context] to read system global setting
         * @return `true` if automatic time and timezone enabled, `false` otherwise
         */
        @JvmStatic
        fun isAutoDateTimeSettingsEnabled(context: Context): Boolean {
            // Both settings must be on; when automatic time is off, the timezone setting is not
            // read.
            return isAutoDateTimeEnabled(context) && isAutoTimezoneEnabled(context)
        }
    }
}
