/*
 * Reacts to connectivity and Wi-Fi state broadcasts by comparing TrackerApp's current
 * isNetworkConnected with the state it last stored. On a real change it stores the new state and
 * queues a location event, 197 on connect and 196 on disconnect. While connected, it starts
 * LocationSenderDriver once more than TIME_THRESHOLD has passed since lastTimeExecuted. Every
 * accepted intent ends by broadcasting the current state.
 */
package com.obvobex.info.androidtracker.tracking

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.wifi.WifiManager

import com.obvobex.info.androidtracker.app.TrackerApp

class NetworkStateReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Any other action, or none, returns before the status broadcast.
        if (intent.action == null || (intent.action != CONNECTIVITY_ACTION && intent.action != WifiManager.WIFI_STATE_CHANGED_ACTION)) return

        val appContext = context.applicationContext as TrackerApp
        val isConnected = appContext.isNetworkConnected

        // The initial path only seeds the timestamp and the stored state, so it never starts the
        // sender or queues an event.
        if (intent.getBooleanExtra(INITIAL_EXEC, false)) {
            // for first time check:
            lastTimeExecuted = System.currentTimeMillis()
            appContext.setNetworkConnection(isConnected)
        } else {

            val timeEBetweenExecution = System.currentTimeMillis() - lastTimeExecuted
            // Example: 90,000 ms since lastTimeExecuted is more than 60,000, so a connected device
            // starts the sender. If no initial exec ran, lastTimeExecuted is 0 and the gap always
            // passes.
            if (timeEBetweenExecution > TIME_THRESHOLD && isConnected) {
                // need at TIME_THRESHOLD before action, ensure start:
                LocationSenderDriver.startService(context)
            }

            // Repeated broadcasts with an unchanged state queue nothing.
            if (appContext.getNetworkConnection() != isConnected) {
                appContext.setNetworkConnection(isConnected)

                // record the connectivity change as a location event:
                val changeEvt = if (isConnected) 197 else 196

                val lastLoc = ATLocation(context, context.getBestRecentLocation())
                        .setEvent(changeEvt)
                        .setTimestamp(System.currentTimeMillis())
                LocationSender.addLocationToQueue(context, lastLoc)

            }
        }

        // This is sent on every accepted intent, including the initial exec, whether or not the
        // state changed.
        val stickyBroadcast = Intent("com.obvobex.info.androidtracker.network_state_action")
        stickyBroadcast.putExtra("com.obvobex.info.androidtracker.is_network_connected_extra", isConnected)
        context.sendBroadcast(stickyBroadcast)
    }

    companion object {
        const val TIME_THRESHOLD = 60 * 1000 // minimum time between sender starts
        const val INITIAL_EXEC = "first_time_executed" // flag for initial exec

        /**
         * This lives in the companion, so all receiver instances in the process share it.
         */
        var lastTimeExecuted = 0L // to prevent locations sending too often

        fun sendInitialExec(context: Context) {
            val tempIntent = Intent(CONNECTIVITY_ACTION)
            tempIntent.putExtra(INITIAL_EXEC, true)
            // This runs onReceive synchronously on the caller's thread rather than sending a
            // system broadcast.
            NetworkStateReceiver().onReceive(context, tempIntent) // act as starter
        }

    }

}
