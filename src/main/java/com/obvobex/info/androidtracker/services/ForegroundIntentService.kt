package com.obvobex.info.androidtracker.services

import android.app.IntentService
import android.app.Notification

/**
 * An IntentService that runs in the foreground: on create it makes its notification channel and
 * shows its notification, which goes away when the work is done and the service stops.
 */
abstract class ForegroundIntentService(name: String) : IntentService(name) {

    protected abstract val notificationId: Int

    protected abstract fun createChannel()

    protected abstract fun buildNotification(): Notification

    override fun onCreate() {
        super.onCreate()
        createChannel()
        startForeground(notificationId, buildNotification())
    }
}
