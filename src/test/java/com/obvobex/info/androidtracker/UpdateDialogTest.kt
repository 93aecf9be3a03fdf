package com.obvobex.info.androidtracker

import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog

/** The update prompt: the main screen asks the server's version check and prompts for the update it requires. */
class UpdateDialogTest : AppTest() {

    @Test
    fun aRequiredVersionAboveTheInstalledOnePromptsTheUpdate() {
        registerDevice()
        app.userCredentialsRepository.setCredentials("demo", "driver", "secret")
        server.rows("settings").asJsonObject.getAsJsonObject("versions").addProperty("required", "7.2.0")
        val activity = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        val title = activity.getString(R.string.update_tracker)
        val texts = waitFor { ShadowDialog.getLatestDialog()?.let { texts(it.window!!.decorView) }?.takeIf { title in it } }
        assertTrue(activity.getString(R.string.update_tracker_message) in texts)
    }
}
