package com.obvobex.info.androidtracker

import android.view.View
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class DownloadActivityTest : AppTest() {

    @Test
    fun downloadAfterLoginStoresDataAndOpensTracker() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        Robolectric.buildActivity(DownloadActivity::class.java).setup()
        runNextService()
        assertEquals(TrackerActivity::class.java.name, nextActivity().component?.className)
        assertEquals(3, count("Poi"))
        assertEquals(2, count("PoiGroup"))
        assertEquals(3, count("Job"))
        assertEquals(2, count("JobTypeEntity"))
        assertEquals(2, count("CustomEventReasonEntity"))
        assertEquals(2, count("UserEntity"))
    }

    @Test
    fun aDriverWithNoRouteFinishesTheDownload() {
        server.rows("vehicle_routes").asJsonArray.remove(0) // the stand-in answers 404
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        Robolectric.buildActivity(DownloadActivity::class.java).setup()
        runNextService()
        // A 404 for the route must still end in TrackerActivity, not in the error path.
        assertEquals(TrackerActivity::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun serverErrorMidDownloadOffersToTryAgain() {
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        // peek leaves the service queued. Stopping the server before running it makes the
        // service's requests fail mid-download.
        waitFor { shadowOf(app).peekNextStartedService() } // the size check is answered first
        server.stop()
        runNextService()
        waitFor { activity.findViewById<Button>(R.id.btnTryAgain).takeIf { it.visibility == View.VISIBLE } }
    }

    @Test
    fun serverErrorOnTheFormsOffersToTryAgain() {
        server.rows("forms").asJsonArray.add("unreadable") // the stand-in answers the forms list with 500
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        val activity = Robolectric.buildActivity(DownloadActivity::class.java).setup().get()
        runNextService()
        // The button turns visible once the download fails; waitFor keeps running the main looper
        // until then.
        waitFor { activity.findViewById<Button>(R.id.btnTryAgain).takeIf { it.visibility == View.VISIBLE } }
    }
}
