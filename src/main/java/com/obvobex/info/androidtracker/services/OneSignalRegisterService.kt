/*
 * Registers this device's OneSignal player id with the backend and stores it on the app once the
 * backend accepts it. A caller invokes register, which starts the service with the register
 * action. onHandleIntent reads the current OneSignal device state and passes its user id to
 * registerToOneSignal, which runs the network call in a coroutine on the IO dispatcher. Every such
 * coroutine has the companion's single Job as its parent.
 */
package com.obvobex.info.androidtracker.services

import android.app.IntentService
import android.content.Context
import android.content.Intent

import com.onesignal.OSDeviceState
import com.onesignal.OneSignal

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.intentFor

import com.obvobex.info.androidtracker.api.StsaApi
import com.obvobex.info.androidtracker.app.TrackerApp

/**
 * An [IntentService] subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
class OneSignalRegisterService : IntentService("OneSignalRegisterService") {

    override fun onHandleIntent(intent: Intent?) {
        when (intent?.action) {
            ACTION_REGISTER -> {
                val state: OSDeviceState? = OneSignal.getDeviceState()
                // If OneSignal has no device state or no user id yet, the id passed on is null and
                // nothing is sent.
                registerToOneSignal(state?.userId)
            }
        }
    }

    private fun registerToOneSignal(playerId: String?) {
        if (playerId != null)
            // launch returns at once, so onHandleIntent finishes before the upload runs.
            CoroutineScope(Dispatchers.Main + task).launch {
                withContext(Dispatchers.IO) {
                    val app: TrackerApp = application as TrackerApp
                    try {
                        // The player id is saved only when the API returns true. A false result or
                        // any exception leaves app.oneSignalPlayerId unchanged, and exceptions are
                        // only printed.
                        if (app.api.oneSignalRegister(app.uniqueID, playerId)) {
                            app.oneSignalPlayerId = playerId
                        }
                    } catch (e: StsaApi.OneSignalRegisterException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
    }

    companion object {
        private const val ACTION_REGISTER = "com.obvobex.info.androidtracker.services.action.REGISTER"
        private val task: CompletableJob = Job()
        fun register(context: Context) {
            context.startService(
                context.intentFor<OneSignalRegisterService>().setAction(
                    ACTION_REGISTER
                )
            )
        }
    }
}
