package com.obvobex.info.androidtracker.db

import android.content.Context
import android.location.Location
import android.os.Looper
import com.google.android.gms.maps.model.LatLng
import com.obvobex.info.androidtracker.Log

/**
 * Always passes applicationContext, so an Activity is never handed to getInstance.
 */
val Context.trackerDB: TrackerDB
    get() = TrackerDB.getInstance(applicationContext)

fun Location.toLatLng() = LatLng(latitude, longitude)

/**
 * Returns true if the current thread is the main (UI) thread.
 *
 * @return true if the current thread is the main (UI) thread.
 *
 * @see [Looper]
 *
 * @see [Looper.getMainLooper]
 */
fun isOnMainThread(): Boolean {
    return Thread.currentThread() == Looper.getMainLooper().thread
}

/**
 * Checks if the current thread is the main thread (UI).
 * Throws an exception if it is on the main thread and [allowMainThread] is false,
 * otherwise logs a warning.
 *
 * @param allowMainThread Whether to only log a warning instead of throwing if the current thread is the main thread
 *
 * @see [isOnMainThread]
 *
 * @see [Looper.getMainLooper]
 */
fun assertNotOnMainThread(allowMainThread: Boolean = true) {
    if (isOnMainThread()) {
        val ex = IllegalStateException("Cannot access storage on the main " +
                "thread since it may potentially lock the UI for a long periods of time.")
        // allowMainThread defaults to true, so callers get only a logged warning unless they pass
        // false.
        if (!allowMainThread) {
            throw ex
        } else {
            Log.w("StrictMode", ex, false)
        }
    }
}
