package com.obvobex.info.androidtracker

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.fragment.app.FragmentActivity

import com.obvobex.info.androidtracker.app.CrashReporting
import com.obvobex.info.androidtracker.app.TrackerApp

/**
 * Broadcasts LOGOUT_ACTION to every registered receiver, then records an AUTOMATIC_LOGOUT
 * breadcrumb for crash reports.
 */
fun Context.sendLogoutBroadcast() {
    Log.d("LogoutReceiver", "Sending logout request")
    sendBroadcast(Intent(LOGOUT_ACTION))
    CrashReporting.breadcrumb("AUTOMATIC_LOGOUT")
}

fun FragmentActivity.registerLogoutReceiver() {
    // Requires the application to be a TrackerApp; the cast throws otherwise.
    lifecycle.addObserver(LogoutReceiver(application as TrackerApp))
}

private const val LOGOUT_ACTION = "com.obvobex.info.androidtracker.permission.LOGOUT"
