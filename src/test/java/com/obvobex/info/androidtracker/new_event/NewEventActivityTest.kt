/*
 * Runs NewEventActivity with Cafe Sol as the chosen POI and follows what gets stored and sent.
 * fillForm goes from the screen to the forms list and then to the form activity, and passes each
 * result back by hand, since nothing delivers them between separate Robolectric activities. One
 * test sends a check-in with a form and comment and checks the uploaded location and the response
 * linked to it. Another checks that required forms, a photo or a signature keep the store button
 * disabled. The last uploads a form photo after its response in the same pass.
 */
package com.obvobex.info.androidtracker.new_event

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.FormsListActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.fixAt
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.models.CustomEventReason
import com.obvobex.info.androidtracker.runUploadsUntil
import com.obvobex.info.androidtracker.services.FormsDownloadService
import info.obvobex.formslib.wizard.FormActivity2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File

class NewEventActivityTest : AppTest() {

    /** Cafe Sol as the POI chooser hands it over (server id 2, round, 30 m). */
    private val cafeSol = Poi(7, 2, "Cafe Sol", 40.417, -3.7025, 30.0, 1, null, 1, "", 0.0, null,
        southWestLatitude = 40.4167, southWestLongitude = -3.7029, northEastLatitude = 40.4173, northEastLongitude = -3.7021,
        useAsAddress = true)

    private fun open(type: CheckIn.Type, lat: Double, lon: Double, group: PoiGroup? = null): NewEventActivity {
        // The extras come as pairs; a null here fails at once through !!.
        val extras = NewEventActivity.extrasArray(cafeSol, group, fixAt(lat, lon), type)!!
        return Robolectric.buildActivity(NewEventActivity::class.java,
            Intent(app, NewEventActivity::class.java).putExtras(bundleOf(*extras))).setup().get()
    }

    @Test
    fun checkInWithFormIsStoredQueuedAndUploaded() {
        logIn()
        offMain { FormsDownloadService.downloadForms(app, false) }
        // The fix is 0.002 degrees north of the cafe, about 220 m outside it.
        val screen = open(CheckIn.Type.EFFECTIVE, 40.4190, -3.7025)

        fillForm(screen, "Vehicle check") { questions ->
            views(questions).filterIsInstance<EditText>().first().setText("120500")
            views(questions).filterIsInstance<RadioButton>().first { it.text == "OK" }.performClick()
        }
        assertEquals("Vehicle check", waitFor { screen.viewModel.completedForms.value?.firstOrNull() }.title)
        // A single pass made while the screen is still open must send no response.
        runUploadsUntil { true } // a pass while the screen is open leaves the form to its event
        assertEquals(0, server.rows("form_responses").asJsonArray.size())

        screen.findViewById<EditText>(R.id.edtComment).setText("Left with the barista")
        // Store becomes enabled only once the form is in place.
        waitFor { screen.findViewById<Button>(R.id.btnStoreCheckIn).takeIf { it.isEnabled } }.performClick()
        waitFor { screen.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The location is queued in the background, so a pass may send the form first.
        val checkIn = { server.rows("locations").asJsonArray.singleOrNull { it.asJsonObject["event"].asInt and 0xFF == 181 } }
        runUploadsUntil { server.rows("form_responses").asJsonArray.size() > 0 && checkIn() != null }

        val point = checkIn()!!.asJsonObject
        val extras = point["extras"].asJsonObject
        assertEquals(181, point["event"].asInt and 0xFF)
        assertEquals("2", extras["poiId"].asString)
        assertEquals("Left with the barista", extras["notes"].asString)
        // The fix 220 m north of the cafe is moved onto its 30 m edge.
        assertTrue(Math.abs(point["lat"].asDouble - 40.417) < 0.0004)
        val response = server.rows("form_responses").asJsonArray.single().asJsonObject
        assertEquals(2, response["form_id"].asInt)
        // The form response and the check-in are linked by the check-in GUID, which both must
        // share.
        assertEquals(extras["checkInGuid"].asString, response["check_in_guid"].asString)
    }

    @Test
    fun requiredFormPhotoOrSignatureKeepStoreDisabled() {
        // Opens the screen for a custom reason and returns whether store is enabled right after
        // setup.
        fun storeEnabled(reason: CustomEventReason): Boolean {
            val extras = NewEventActivity.extrasArrayForEvent(cafeSol, null, fixAt(40.417, -3.7025), null, reason)!!
            val screen = Robolectric.buildActivity(NewEventActivity::class.java,
                Intent(app, NewEventActivity::class.java).putExtras(bundleOf(*extras))).setup().get()
            return waitFor { screen.findViewById<Button>(R.id.btnStoreCheckIn) }.isEnabled
        }
        // The reason requires form 2, a photo and a signature.
        val incident = CustomEventReason(2, "Incident", "", 7, "#E53935", null, listOf(2), true, true)
        assertFalse(storeEnabled(incident))
        // Even without photo and signature, the required form alone keeps store disabled.
        assertFalse(storeEnabled(incident.copy(requirePhoto = false, requireSignature = false)))
        // Only with no required forms, photo or signature is store enabled from the start.
        assertTrue(storeEnabled(incident.copy(requiredFormIds = emptyList(), requirePhoto = false, requireSignature = false)))
    }

    @Test
    fun formPhotoGoesUpAfterItsResponseInTheSamePass() {
        logIn()
        val signature = server.rows("forms").asJsonArray[0].asJsonObject["definition"].asJsonObject["questions"].asJsonArray[2]
        // Makes the third question, the signature, optional.
        signature.asJsonObject.addProperty("required", false) // the photo alone completes "Delivery report"
        offMain { FormsDownloadService.downloadForms(app, false) }
        // The device is put on connected Wi-Fi before the upload pass.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)) // on Wi-Fi
        val photo = File(app.filesDir, "goods.jpg")
        // Writes a tiny 4x4 JPEG, which is handed back as the picked photo.
        photo.outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        val screen = open(CheckIn.Type.EFFECTIVE, 40.4190, -3.7025, PoiGroup(1, 1, "Customers", "#1E88E5"))
        fillForm(screen, "Delivery report") { questions ->
            views(questions).filterIsInstance<EditText>().first().setText("Ana")
            views(questions).filterIsInstance<Button>().first { it.text == "Add photo" }.performClick()
            val form = questions.context as Activity // the picker hands the photo back as the system delivers results
            // onActivityResult is protected, so it is called through reflection with the request
            // code of the picker the button started.
            Activity::class.java.getDeclaredMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
                .apply { isAccessible = true }.invoke(form, shadowOf(form).nextStartedActivityForResult.requestCode,
                    Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        }
        waitFor { screen.viewModel.completedForms.value?.firstOrNull() }
        waitFor { screen.findViewById<Button>(R.id.btnStoreCheckIn).takeIf { it.isEnabled } }.performClick()
        waitFor { screen.isFinishing.takeIf { it } }
        runUploadsUntil { true }
        val response = server.rows("form_responses").asJsonArray.single().asJsonObject
        val picture = server.rows("form_photos").asJsonArray.single().asJsonObject
        // The photo row points at the response's id, which only exists once the response has been
        // sent in that pass.
        assertEquals(response["id"].asLong, picture["response_id"].asLong)
        // 12 is the question id of the photo question in "Delivery report".
        assertEquals(12, picture["question_id"].asInt)
        assertTrue(picture.has("photo"))
    }

    /** "All forms" -> forms list -> [name] -> form screen, answered by [answer] and finished; the results go back. */
    private fun fillForm(screen: NewEventActivity, name: String, answer: (View) -> Unit) {
        // Clicks "All forms" and opens the forms list from the intent the screen started it with.
        waitFor { screen.findViewById<Button>(R.id.btnAllForms).takeIf { it.isShown } }.performClick()
        val toList = shadowOf(screen).nextStartedActivityForResult
        val list = Robolectric.buildActivity(FormsListActivity::class.java, toList.intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.listView)
        // The rows are laid out on each retry until one shows the form's name, and that row is
        // clicked.
        waitFor {
            rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
            (0 until rows.childCount).map { rows.getChildAt(it) }.firstOrNull { hasText(it, name) }
        }.performClick()
        val toForm = waitFor { shadowOf(list).nextStartedActivityForResult }
        val form = Robolectric.buildActivity(FormActivity2::class.java, toForm.intent).setup().get()
        answer(form.findViewById(R.id.lib_forms_questions))
        form.findViewById<Button>(R.id.lib_forms_btnNext).performClick()
        // The results go back by hand: first from the form to the list, then from the list to the
        // screen.
        shadowOf(list).receiveResult(toForm.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        shadowOf(screen).receiveResult(toList.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
    }

    /**
     * True when the view or any view below it has the given text.
     */
    private fun hasText(v: View, text: String) = arrayListOf<View>().also { v.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }.isNotEmpty()

    /**
     * Flattens a view tree, parent first and then each child's subtree in order.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
