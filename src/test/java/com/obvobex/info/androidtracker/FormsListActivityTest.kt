/*
 * Drives the forms list's pull-to-refresh by hand. The activity opens with three empty form lists,
 * and the refresh listener is called directly. The test then waits for the spinner to stop and
 * checks that both the adapter and the forms database hold the two server forms.
 */
package com.obvobex.info.androidtracker

import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvobex.info.androidtracker.db.formsDB
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.util.ReflectionHelpers

class FormsListActivityTest : AppTest() {

    @Test
    fun pullToRefreshLoadsTheServerFormsIntoTheList() {
        logIn()
        val intent = Intent(app, FormsListActivity::class.java)
            .putExtra(FormsListActivity.EXTRA_AVAILABLE_FORMS, arrayListOf<Any>())
            .putExtra(FormsListActivity.EXTRA_NOT_AVAILABLE_FORMS, arrayListOf<Any>())
            .putExtra(FormsListActivity.EXTRA_COMPLETED_FORMS, arrayListOf<Any>())
        val list = Robolectric.buildActivity(FormsListActivity::class.java, intent).setup().get()
        val swipe = list.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipe.isRefreshing = true
        // No swipe gesture is sent, so the listener is read from SwipeRefreshLayout's private
        // mListener field and called directly. isRefreshing was set first, as a real pull would
        // set it.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()

        // takeIf turns a still-refreshing true into null, so the wait lasts until refreshing has
        // stopped.
        waitFor { swipe.isRefreshing.takeIf { !it } }
        assertEquals(2, list.findViewById<RecyclerView>(R.id.listView).adapter!!.itemCount)
        assertEquals(2, list.formsDB.retrieveSimplifiedFormsSummary().size)
    }
}
