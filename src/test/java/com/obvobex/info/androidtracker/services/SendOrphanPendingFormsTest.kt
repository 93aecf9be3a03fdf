/*
 * Follows a completed pending form stored in the database with a text answer and a picture answer.
 * Opening TrackerActivity must queue SendOrphanPendingForms, whose run posts the form responses to
 * the server. After that, SendOrphanPendingFormPictures is queued and uploads the photo file. Both
 * works wait on constraints, which the WorkManager test driver releases one after the other.
 */
package com.obvobex.info.androidtracker.services

import android.graphics.Bitmap
import android.net.Uri
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.TrackerActivity
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.models.PendingForm
import com.obvobex.info.androidtracker.offMain
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import java.io.File

class SendOrphanPendingFormsTest : AppTest() {

    @Test
    fun orphanFormWithPhotoIsResentWithItsPhotoWhenTheMainScreenStarts() {
        logIn()
        val photo = File(app.filesDir, "goods.jpg")
        // A real 4x4 JPEG, because the picture answer points at this file through its Uri.
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // With SynchronousExecutor, work runs on the calling thread as soon as its constraints are
        // met.
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        // responseStack holds two answers. The takepicture answer names the file and carries its
        // file Uri in responseDisplay.
        val responses = """{"responseStack":[{"id":11,"type":"text","response":"Ana"},
            {"id":12,"type":"takepicture","response":"goods.jpg","responseDisplay":"${Uri.fromFile(photo)}"}]}"""
        // The form is stored as completed, and the row later sent to the server must carry form_id
        // 1 and the text answer.
        offMain { AppDB.getInstance(app).pendingFormDao().insert(PendingForm(0, 0, 1, "Delivery report", 0, responses, null, null, 1676000000000, completed = true)) }

        // Starting the main screen is what enqueues the resend work, and the test does not enqueue
        // it itself.
        Robolectric.buildActivity(TrackerActivity::class.java).setup()
        // The work waits for a network; the test driver says it is there.
        val work = waitFor { WorkManager.getInstance(app).getWorkInfosByTag(SendOrphanPendingForms::class.java.name).get().firstOrNull() }
        offMain { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id) }

        val sent = waitFor { server.rows("form_responses").asJsonArray.firstOrNull() }.asJsonObject
        assertEquals(1, sent["form_id"].asInt)
        assertEquals("Ana", sent["json"].asJsonObject["responseStack"].asJsonArray[0].asJsonObject["response"].asString)
        // The flag must be cleared once the form itself has been sent.
        assertFalse(app.needsToSendOrphanPendingFormsPhotos)
        // then the photo of its picture field, by the work the form's locators queued
        val photoWork = waitFor { WorkManager.getInstance(app).getWorkInfosByTag(SendOrphanPendingFormPictures::class.java.name).get().firstOrNull() }
        offMain { WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(photoWork.id) }
        // Only a form_photos row that has a photo field counts as the uploaded picture.
        waitFor { server.rows("form_photos").asJsonArray.firstOrNull { it.asJsonObject.has("photo") } }
    }
}
