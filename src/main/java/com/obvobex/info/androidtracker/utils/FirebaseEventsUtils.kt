/*
 * Sends analytics events to Firebase Analytics, all under the SELECT_CONTENT event type. Each
 * event carries its id and description as item id and item name, plus the device OS release and a
 * fixed app version string. The two named helpers only pass predefined id and description pairs to
 * logEvent.
 */
package com.obvobex.info.androidtracker.utils

import android.content.Context
import android.os.Build
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

class FirebaseEventsUtils {
    companion object {
        private const val APP_VERSION = "app_version"
        private const val OS_VERSION = "os_version"

        private const val EVENT_ADD_CHECKIN = "add_checkin"
        private const val EVENT_CHECKIN_FIXES = "checkin_fixes"

        fun logAddCheckin(context: Context) {
            logEvent(context, EVENT_ADD_CHECKIN, "Add Checkin with CheckInDBHelper")
        }

        fun logCheckinFixes(context: Context) {
            logEvent(context, EVENT_CHECKIN_FIXES, "Fix checkins in CheckInDBHelper that didn't have type")
        }

        fun logEvent(context: Context, id: String, name: String) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)

            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, id)
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name)
            // This is the user-visible Android release string.
            bundle.putString(OS_VERSION, Build.VERSION.RELEASE)
            bundle.putString(APP_VERSION, "7.1.1")

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
        }
    }
}
