package com.obvobex.info.androidtracker

import android.content.Intent
import com.obvobex.info.androidtracker.tracking.LocationSender
import org.robolectric.Robolectric

/** One pass of the upload queue the app enqueues (LocationSender, a JobIntentService), run as the job scheduler would. */
fun AppTest.uploadPass() {
    val sender = Robolectric.buildService(LocationSender::class.java).create().get()
    val work = LocationSender::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
    offMain { work.invoke(sender, Intent()) }
}
