package com.obvobex.info.androidtracker.tracking

import android.app.ActivityManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.os.Build

import androidx.annotation.RequiresApi
import androidx.core.app.JobIntentService

import com.obvobex.info.androidtracker.Log

/**
 * LocationSender driver
 */
class LocationSenderDriver {
    companion object {
        private const val JOB_ID: Int = 101
        private val  senderLock = Object()

        /**
         * Starts the LocationSender service
         *
         * @param context   The application context
         */
        fun startService(context: Context) {
            startServiceImmediately(context)
        }

        /**
         * Starts the LocationSender service. Will not start it if the service is already running
         *
         * @param context   The application context
         */
        private fun startServiceImmediately(context: Context) {
            // The outer check skips the lock when already running; the inner check stops two
            // callers who both passed it from enqueuing twice.
            if(!isRunning(context)) {
                synchronized(LocationSenderDriver.senderLock) {
                    if(!isRunning(context)) {
                        Log.v("LOCATION-SENDER-DRIVER LocationSender is not running, starting", null, true)
                        // The fixed JOB_ID lets isJobServiceOn find this pending job on Oreo and
                        // above.
                        JobIntentService.enqueueWork(context, LocationSender::class.java, JOB_ID, Intent())
                        // Below Oreo, sleeping while the lock is held gives the service time to
                        // show in getRunningServices before the next caller's inner check.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            Thread.sleep(1000)
                        }
                    } else {
                        Log.w("LOCATION-SENDER-DRIVER LocationSender is already running.")
                    }
                }
            } else {
                Log.v("LOCATION-SENDER-DRIVER LocationSender is already running.", null, true)
            }
        }

        /**
         * Tests to see if the LocationSender is running
         *
         * @return  True if the service is running and false if it isn't
         */
        @Suppress("DEPRECATION")
        private fun isRunning(c: Context): Boolean {
            // Oreo and above look for a pending job by id; older versions scan running services by
            // class name.
            return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // From Oreo on, check the pending LocationSender job
                isJobServiceOn(c)
            } else {
                val manager = c.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?

                // ActivityManager is probably always going to be there but can never be too sure
                if(manager != null) {
                    // Integer.MAX_VALUE asks for every running service so the match is not cut
                    // off.
                    for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
                        if(LocationSender::class.java.name == service.service.className)
                            return true
                    }
                }
                // false case
                false
            }
        }

        /**
         * Checks to see if the LocationSender job is pending. This function will only work on Oreo and above
         */
        @RequiresApi(Build.VERSION_CODES.O)
        private fun isJobServiceOn(c: Context): Boolean {
            val scheduler: JobScheduler? = c.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler?
            var hasBeenScheduled = false
            // With no scheduler this reports not running, so a start is attempted.
            if(scheduler != null) {
                for (jobInfo in scheduler.allPendingJobs) {
                    if (jobInfo.id == LocationSenderDriver.JOB_ID) {
                        hasBeenScheduled = true
                        break
                    }
                }
            }
            return hasBeenScheduled
        }
    }
}
