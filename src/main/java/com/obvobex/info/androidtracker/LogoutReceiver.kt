/*
 * Lets the app force a logout through a broadcast. registerLogoutReceiver attaches a
 * LogoutReceiver to an activity's lifecycle. The receiver registers with the application on resume
 * and unregisters on pause, so it only listens while the activity is resumed. When a broadcast
 * arrives, it logs out through LogoutRepository and restarts at SplashActivity in a fresh task.
 */
package com.obvobex.info.androidtracker

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.settings.LogoutRepository
import org.jetbrains.anko.internals.AnkoInternals
import androidx.fragment.app.FragmentActivity
import com.obvobex.info.androidtracker.app.CrashReporting

class LogoutReceiver(val app: TrackerApp): BroadcastReceiver(), LifecycleObserver {


    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun registerBroadcastReceiver() {
        Log.d(LogoutReceiver::class.java.simpleName, "Registering logout receiver")
        // The permission argument means only senders holding that permission are delivered to this
        // receiver.
        app.registerReceiver(
                this,
                IntentFilter("com.obvobex.info.androidtracker.permission.LOGOUT"),
                "com.obvobex.info.androidtracker.permission.LOGOUT",
                null)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun  disconnectListener() {
        Log.d(LogoutReceiver::class.java.simpleName, "Unregistering logout receiver")
        app.unregisterReceiver(this)
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(LogoutReceiver::class.java.simpleName, "Received logout request, processing...")
        LogoutRepository(app).logout()

        val intent = AnkoInternals.createIntent(app, SplashActivity::class.java, arrayOf())
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // NEW_TASK is needed because the start comes from the application context. CLEAR_TASK
        // drops the existing activities so back navigation cannot return to the logged-out
        // session.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        app.startActivity(intent)
    }
}

fun Context.sendLogoutBroadcast() {
    Log.d("LogoutReceiver", "Sending logout request")
    sendBroadcast(Intent(LOGOUT_ACTION))
    CrashReporting.breadcrumb("AUTOMATIC_LOGOUT")
}

fun FragmentActivity.registerLogoutReceiver() {
    // Each call adds a new receiver, so every calling activity gets its own.
    lifecycle.addObserver(LogoutReceiver(application as TrackerApp))
}

private const val LOGOUT_ACTION = "com.obvobex.info.androidtracker.permission.LOGOUT"
