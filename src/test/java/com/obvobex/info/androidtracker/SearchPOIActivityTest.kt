/*
 * Searches for a POI that exists only on the server. With a connected Wi-Fi network reported, the
 * search opened from the main menu must list Cafe Sol as its only result, and tapping it must open
 * PoiActivity.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.EditText
import android.widget.ListView
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.poi.PoiActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

class SearchPOIActivityTest : AppTest() {

    @Test
    fun aPoiOnlyTheServerKnowsIsFoundAndOpened() {
        // logIn stores no POIs, so any hit has to come from the server.
        logIn()
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The connectivity manager reports an active, connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)) // on Wi-Fi
        val main = Robolectric.buildActivity(TrackerActivity::class.java).setup().get()
        shadowOf(main).clickMenuItem(R.id.action_search_poi)
        val search = Robolectric.buildActivity(SearchPOIActivity::class.java, nextActivity()).setup().get()
        search.findViewById<EditText>(R.id.edtSearchGeofence).setText("sol")
        // Main-thread work from the text change runs before the search button is tapped.
        shadowOf(Looper.getMainLooper()).idle()
        search.findViewById<android.view.View>(R.id.imgBtnSearch).performClick()
        val list = search.findViewById<ListView>(R.id.list)
        // The wait lasts until the adapter holds exactly one result.
        waitFor { list.adapter.takeIf { it.count == 1 } }
        assertEquals("Cafe Sol", (list.adapter.getItem(0) as Poi).name)
        list.performItemClick(list, 0, 0)
        assertEquals(PoiActivity::class.java.name, nextActivity().component?.className)
    }
}
