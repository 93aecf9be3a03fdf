package com.obvobex.info.androidtracker.poi

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.AppTest
import com.obvobex.info.androidtracker.PhotoActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.models.TrackerEvent
import com.obvobex.info.androidtracker.offMain
import com.obvobex.info.androidtracker.runUploadsUntil
import com.obvobex.info.androidtracker.signIn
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
import java.io.File
import kotlin.math.PI
import info.obvobex.lib.pois.models.Poi as LibPoi

class PoiActivityTest : AppTest() {

    private fun open(poi: Poi) = Robolectric.buildActivity(PoiActivity::class.java,
            Intent(app, PoiActivity::class.java).putExtra("com.obvobex.info.androidtracker.reference_point", poi)).setup().get()

    @Test
    fun thePoiShowsItsGroupAndCustomFieldsAndEditOpensTheEditor() {
        signIn()
        val screen = open(storeServerPoi(1))
        waitFor { screen.findViewById<TextView>(R.id.poi_name_textview).text.takeIf { it == "Central Depot" } }
        val extras = waitFor { screen.findViewById<LinearLayout>(R.id.extrasLayout).takeIf { it.childCount == 2 } }
        assertEquals("DEP1", extras.getChildAt(0).findViewById<TextView>(R.id.txtExtraValue).text)
        screen.findViewById<android.view.View>(R.id.edit_poi_button).performClick()
        assertEquals(CreateOrEditPoiActivityNew::class.java.name, nextActivity().component?.className)
    }

    @Test
    fun theEditorStoresTheEditedPoiForUpload() {
        signIn()
        val poi = storeServerPoi(2)
        val screen = open(poi)
        waitFor { screen.findViewById<TextView>(R.id.poi_name_textview).text.takeIf { it == poi.name } }
        screen.findViewById<android.view.View>(R.id.edit_poi_button).performClick()
        val editor = Robolectric.buildActivity(CreateOrEditPoiActivityNew::class.java, nextActivity()).setup().get()
        editor.findViewById<EditText>(R.id.lib_pois_edtName).setText("Cafe Luna")
        editor.findViewById<android.view.View>(R.id.lib_pois_btnSave).performClick()
        val result = waitFor { shadowOf(editor).resultIntent }
        assertEquals("Cafe Luna", result.getParcelableExtra<LibPoi>("extra_poi")!!.name)
        assertTrue(runBlocking { app.libraryPoiRepository.getPoisNotSynced() }.any { it.name == "Cafe Luna" })
    }

    @Test
    fun aNewPoiIsUploadedAndGetsItsServerId() {
        signIn()
        val localId = runBlocking {
            app.libraryPoiRepository.storePoi(LibPoi(-1L, null, "New Kiosk", 40.43, -3.69, 20.0, true, null, 1L, "",
                    PI * 400, null, null, true, emptyMap()))
        }
        runUploadsUntil { true }
        val serverId = runBlocking { app.libraryPoiRepository.getPoi(localId, null) }!!.serverId
        val rows = JSONArray(server.rows("pois").toString())
        assertTrue((0 until rows.length()).any { rows.getJSONObject(it).run { optLong("id") == serverId && optString("name") == "New Kiosk" } })
    }

    @Test
    fun aNewPoiWhereTheServerHasOneFailsAsADuplicate() {
        signIn()
        runBlocking {
            app.libraryPoiRepository.storePoi(LibPoi(-1L, null, "Twin", 40.4170, -3.7025, 20.0, true, null, 1L, "",
                    PI * 400, null, null, true, emptyMap()))
        }
        runUploadsUntil { true }
        val event = offMain { app.trackerDB.historyEventRepository.allTrackerEvents() }.last { it.type == TrackerEvent.Type.NEW_GEOFENCE && it.extras == "Twin" }
        assertEquals(1, event.status)
        assertTrue(event.errorMessage!!.contains("(id: 2)"))
    }

    @Test
    fun aPoiPhotoOpensFromTheGallery() {
        signIn()
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(app).build()) } // Robolectric starts no PicassoProvider
        val file = File(app.filesDir, "shop.jpg")
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        offMain { app.api.uploadPoiImage(1, Uri.fromFile(file).toString()) }
        val photos = open(storeServerPoi(1)).findViewById<RecyclerView>(R.id.photos_recyclerview)
        waitFor { photos.findViewHolderForAdapterPosition(1) }.itemView.findViewById<android.view.View>(R.id.more_photos_button)
                .performClick() // after the one photo: "more"
        val gridIntent = nextActivity()
        assertEquals(PhotosGridActivity::class.java.name, gridIntent.component?.className)
        val grid = Robolectric.buildActivity(PhotosGridActivity::class.java, gridIntent).setup().get()
        waitFor { grid.findViewById<RecyclerView>(R.id.photos_recyclerview).findViewHolderForAdapterPosition(0) }
                .itemView.findViewById<android.view.View>(R.id.poiImage).performClick()
        assertEquals(PhotoActivity::class.java.name, nextActivity().component?.className)
    }
}
