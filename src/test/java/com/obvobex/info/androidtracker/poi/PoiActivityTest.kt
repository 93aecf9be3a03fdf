/*
 * Drives the POI screens through Robolectric against the test server whose rows the tests read. A
 * stored server POI is opened in PoiActivity, then edited or created in the library editor, and
 * its photos and new groups are followed until they reach the server rows. Each test logs in
 * first, and where the editor needs groups it stores the server's groups before opening the
 * editor. open() is the common entry point. Screen state is read through waitFor with takeIf, so a
 * value that does not match yet becomes null and the wait goes on.
 */
package com.obvobex.info.androidtracker.poi

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.PhotoActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.SearchPoiGroupActivity
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.fixAt
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.runUploadsUntil
import com.obvobex.info.androidtracker.logIn
import com.obvobex.info.androidtracker.storeServerPoi
import com.squareup.picasso.Picasso
import info.obvobex.lib.pois.newpoi.CreateOrEditPoiActivityNew
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import kotlin.math.PI
import info.obvobex.lib.pois.models.Poi as LibPoi

class PoiActivityTest : AppTest() {

    /**
     * Starts PoiActivity with the POI under the reference_point extra. setup() takes it through to
     * resumed, so its views exist when this returns.
     */
    private fun open(poi: Poi): PoiActivity {
        // runCatching swallows the IllegalStateException that Picasso throws when a singleton is
        // already set, as happens on a second open() within one test.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } // Robolectric starts no PicassoProvider
        return Robolectric.buildActivity(PoiActivity::class.java,
                Intent(app, PoiActivity::class.java).putExtra("com.obvobex.info.androidtracker.reference_point", poi)).setup().get()
    }

    /** The POI groups of the server stored as the download stores them. */
    private fun storeServerGroups() = offMain { runBlocking { app.poiGroupRepository.deleteAllAndInsert(app.api.getGeofenceGroups()!!) } }

    @Test
    fun thePoiShowsItsGroupAndCustomFieldsAndEditOpensTheEditor() {
        logIn()
        val screen = open(storeServerPoi(1))
        // Waiting for the name first makes sure the POI has loaded before the extras layout is
        // read.
        waitFor { screen.findViewById<TextView>(R.id.poi_name_textview).text.takeIf { it == "Central Depot" } }
        // Exactly two custom field rows are expected, and the value of the first one is checked
        // below.
        val extras = waitFor { screen.findViewById<LinearLayout>(R.id.extrasLayout).takeIf { it.childCount == 2 } }
        assertEquals("DEP1", extras.getChildAt(0).findViewById<TextView>(R.id.txtExtraValue).text)
        screen.findViewById<android.view.View>(R.id.edit_poi_button).performClick()
        // The edit button must start the library editor, which is checked by the class name of the
        // started intent's component.
        assertEquals(CreateOrEditPoiActivityNew::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun theEditorShowsTheEditedPoiAndStoresItForUpload() {
        logIn()
        storeServerGroups()
        val poi = storeServerPoi(1)
        val screen = open(poi)
        waitFor { screen.findViewById<TextView>(R.id.poi_name_textview).text.takeIf { it == poi.name } }
        screen.findViewById<android.view.View>(R.id.edit_poi_button).performClick()
        // The intent that PoiActivity started is replayed into a real editor, so the editor gets
        // the same extras the app would send.
        val editor = Robolectric.buildActivity(CreateOrEditPoiActivityNew::class.java, nextActivity()).setup().get()
        // The address appearing shows that the editor has loaded the POI it was given.
        waitFor { editor.findViewById<TextView>(R.id.lib_pois_txtAddress).text.takeIf { it == "Calle Mayor 1, Madrid" } }
        assertEquals("DEP1", (editor.findViewById<LinearLayout>(R.id.lib_pois_customFields).getChildAt(0) as EditText).text.toString())
        editor.findViewById<EditText>(R.id.lib_pois_edtName).setText("Cafe Luna")
        editor.findViewById<android.view.View>(R.id.lib_pois_btnSave).performClick()
        // resultIntent stays null until the save finishes, so waitFor blocks on it. The result
        // carries the edited POI under extra_poi.
        val result = waitFor { shadowOf(editor).resultIntent }
        assertEquals("Cafe Luna", result.getParcelableExtra<LibPoi>("extra_poi")!!.name)
        // Saving must also put the POI, under its new name, among the repository's not-synced
        // POIs.
        assertTrue(runBlocking { app.libraryPoiRepository.getPoisNotSynced() }.any { it.name == "Cafe Luna" })
    }

    @Test
    fun aNewPoiNeedsAGroupAndItsPickedPhotoReachesTheServerAndThePoiScreen() {
        logIn()
        storeServerGroups()
        // An 8x8 JPEG encoded in memory is used both as the server photo of POI 1 and as the
        // gallery pick further down.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        offMain { app.api.uploadPoiImage(1, Uri.fromFile(File(app.filesDir, "depot.jpg").apply { writeBytes(jpeg) }).toString()) }
        val depot = storeServerPoi(1) // local id 1, the id the new POI's photo row gets too
        fixAt(40.43, -3.69)
        // Built with no intent, so the editor opens for a new POI.
        val editor = Robolectric.buildActivity(CreateOrEditPoiActivityNew::class.java).setup().get()
        val groups = waitFor { editor.findViewById<Spinner>(R.id.lib_pois_spnGroup).takeIf { it.adapter != null } }
        editor.findViewById<EditText>(R.id.lib_pois_edtName).setText("Kiosk")
        editor.findViewById<android.view.View>(R.id.lib_pois_btnSave).performClick() // "No group"
        // With no group chosen, saving is refused with a toast, and the test goes on to pick a
        // group.
        assertEquals(app.getString(R.string.error_assign_group), ShadowToast.getTextOfLatestToast())
        // Position 1 is chosen because the default selection is the one that was just refused.
        groups.setSelection(1)
        // The add-photo button starts a picker, and its result is fed back below.
        editor.findViewById<android.view.View>(R.id.lib_pois_btnAddPhoto).performClick()
        val picked = Uri.parse("content://media/picker/0/7")
        // The JPEG bytes are registered under the picked content Uri, so the editor can read them
        // through the content resolver.
        shadowOf(app.contentResolver).registerInputStream(picked, jpeg.inputStream())
        shadowOf(editor).receiveResult(nextActivity(), Activity.RESULT_OK, Intent().setData(picked))
        // Photo text starting with "1 " shows that one photo is attached.
        waitFor { editor.findViewById<TextView>(R.id.lib_pois_txtPhotos).text.takeIf { it.startsWith("1 ") } }
        editor.findViewById<android.view.View>(R.id.lib_pois_btnSave).performClick()
        // The local id of the saved POI is read from the editor's result and used to look the POI
        // up again later.
        val localId = waitFor { shadowOf(editor).resultIntent }.getParcelableExtra<LibPoi>("extra_poi")!!.localId
        val depotPhotos = open(depot).findViewById<RecyclerView>(R.id.photos_recyclerview) // storing the depot's server photo leaves the new one's row
        waitFor { depotPhotos.findViewHolderForAdapterPosition(1) } // after its photo: "more"
        // This is a lambda, so each call reads the POI again and sees the serverId once the upload
        // has set it.
        val stored = { runBlocking { app.libraryPoiRepository.getPoi(localId, null) }!! }
        // Waits for a poi_images row whose poi_id is the new POI's server id, which means the
        // picked photo went up after the POI got its id.
        runUploadsUntil { server.rows("poi_images").asJsonArray.any { it.asJsonObject["poi_id"].asLong == stored().serverId } }
        // Opened again with the synced POI, its photo list must reach a second item: the photo,
        // then the more button.
        val photos = open(stored()).findViewById<RecyclerView>(R.id.photos_recyclerview)
        waitFor { photos.findViewHolderForAdapterPosition(1) }
    }

    @Test
    fun aNewPoiIsUploadedAndGetsItsServerId() {
        logIn()
        // storePoi returns the local id by which the POI is read back after the upload.
        val localId = runBlocking {
            app.libraryPoiRepository.storePoi(LibPoi(-1L, null, "New Kiosk", 40.43, -3.69, 20.0, true, null, 1L, "",
                    PI * 400, null, null, true, emptyMap()))
        }
        runUploadsUntil { true }
        // The serverId read here must match a row in the server's pois table.
        val serverId = runBlocking { app.libraryPoiRepository.getPoi(localId, null) }!!.serverId
        // The rows are parsed again with org.json so that optLong and optString can be used, which
        // give defaults instead of failing on a missing field.
        val rows = JSONArray(server.rows("pois").toString())
        assertTrue((0 until rows.length()).any { rows.getJSONObject(it).run { optLong("id") == serverId && optString("name") == "New Kiosk" } })
    }

    @Test
    fun aGroupCreatedInTheGroupPickerIsUploadedAndGetsItsServerId() {
        logIn()
        // Not every group in the picker is unsynced, so only the new one should be uploaded.
        storeServerGroups() // beside groups already synced, as after the download
        val picker = Robolectric.buildActivity(SearchPoiGroupActivity::class.java).setup().get()
        // The menu item opens the dialog for naming a new group.
        shadowOf(picker).clickMenuItem(R.id.action_new_poi_group)
        val dialog = waitFor { ShadowAlertDialog.getLatestAlertDialog() } // shown, its OK listener set
        dialog.findViewById<EditText>(R.id.edtName).setText("Warehouses")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picker returns the new group with its local id under EXTRA_POI_GROUP.
        val localId = waitFor { shadowOf(picker).resultIntent }.getParcelableExtra<PoiGroup>(SearchPoiGroupActivity.EXTRA_POI_GROUP)!!.localId
        runUploadsUntil { server.rows("poi_groups").asJsonArray.any { it.asJsonObject["name"].asString == "Warehouses" } }
        // The last poi_groups row is taken as the new group, because the groups stored above were
        // already on the server.
        val row = server.rows("poi_groups").asJsonArray.last().asJsonObject
        assertEquals(row["id"].asLong, runBlocking { app.poiGroupRepository.getPoiGroup(localId, null) }!!.serverId)
    }

    @Test
    fun aNewPoiWhereTheServerHasOneFailsAsADuplicate() {
        logIn()
        // As the test name says, the server already has a POI where this one is placed, so its
        // upload must fail instead of creating a second one.
        runBlocking {
            app.libraryPoiRepository.storePoi(LibPoi(-1L, null, "Twin", 40.4170, -3.7025, 20.0, true, null, 1L, "",
                    PI * 400, null, null, true, emptyMap()))
        }
        runUploadsUntil { true }
        // The history entry is the last NEW_GEOFENCE event whose extras hold the POI's name. Its
        // status and error message record the failed upload.
        val event = offMain { app.trackerDB.historyEventRepository.allTrackerEvents() }.last { it.type == TrackerEvent.Type.NEW_GEOFENCE && it.extras == "Twin" }
        assertEquals(1, event.status)
        assertTrue(event.errorMessage!!.contains("(id: 2)"))
    }

    @Test
    fun aPoiPhotoOpensFromTheGallery() {
        logIn()
        val file = File(app.filesDir, "shop.jpg")
        // The photo is written into app storage so that the upload can take it from a file Uri.
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        offMain { app.api.uploadPoiImage(1, Uri.fromFile(file).toString()) }
        val photos = open(storeServerPoi(1)).findViewById<RecyclerView>(R.id.photos_recyclerview)
        waitFor { photos.findViewHolderForAdapterPosition(1) }.itemView.findViewById<android.view.View>(R.id.more_photos_button)
                .performClick() // after the one photo: "more"
        // The more button must open the photo grid.
        val gridIntent = nextActivity()
        assertEquals(PhotosGridActivity::class.java.name, gridIntent.component?.className)
        // The grid is built from the intent the more button started. Tapping its first photo must
        // open PhotoActivity.
        val grid = Robolectric.buildActivity(PhotosGridActivity::class.java, gridIntent).setup().get()
        waitFor { grid.findViewById<RecyclerView>(R.id.photos_recyclerview).findViewHolderForAdapterPosition(0) }
                .itemView.findViewById<android.view.View>(R.id.poiImage).performClick()
        assertEquals(PhotoActivity::class.java.name, nextActivity().component?.className)
    }
}
