/*
 * Searches points of interest as the user types. Each text change runs a local repository search,
 * and a one-second pause or a tap on the search button also runs a network API search when the
 * connection allows. Both searches end in showResults, which replaces the adapter's list, and each
 * result is shown only if its query still equals currentConstraint. Two main-thread scopes hold
 * this work and are cancelled in onDestroy, and tapping a row opens PoiActivity with that Poi.
 */
package com.obvobex.info.androidtracker

import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import androidx.appcompat.app.AppCompatActivity

import com.obvobex.info.androidtracker.adapters.POIAdapter
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.poi.PoiActivity
import com.obvobex.info.androidtracker.utils.NetworkUtils

import kotlinx.android.synthetic.main.activity_search_poi.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.jetbrains.anko.startActivity

class SearchPOIActivity : AppCompatActivity(), AdapterView.OnItemClickListener {

    /**
     * Holds the text flow, the group load and local queries, while apiScope holds network calls;
     * onDestroy cancels both so no late result touches destroyed views.
     */
    private val dbScope = MainScope()
    private val apiScope = MainScope()
    private val resultAdapter = POIAdapter()
    /**
     * Latest search text, which every result handler compares against to drop stale results; empty
     * means no search is active.
     */
    private var currentConstraint = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerLogoutReceiver()

        setContentView(R.layout.activity_search_poi)

        // Local search on every change, full search (local and network) once typing settles
        edtSearchGeofence.textInputAsFlow()
                .onEach {
                    currentConstraint = it.toString()
                    if (currentConstraint.isNotEmpty()) {
                        // Only the local search runs here, so a network request is not sent on
                        // every keystroke.
                        loadPlaces(currentConstraint, true)
                    } else {
                        // Results of a search still running are dropped, so its progress bar
                        // is hidden here.
                        progressBar.visibility = View.INVISIBLE
                    }
                }
                .debounce(1000)
                .onEach {
                    // The constraint is checked again because the text may have been cleared by
                    // the time the pause ends, and then the network search is skipped.
                    if (currentConstraint.isNotEmpty()) {
                        loadPlaces(currentConstraint)
                    }
                }
                .launchIn(dbScope)

        imgBack.setOnClickListener {
            this.onBackPressed()
        }
        imgBtnSearch.setOnClickListener {
            if (currentConstraint.isNotEmpty()) {
                loadPlaces(currentConstraint)
            }
        }

        list.adapter = resultAdapter
        list.onItemClickListener = this

        dbScope.launch {
            val module = PoiModule(this@SearchPOIActivity)
            // Groups are loaded once per activity; mapNotNull drops any group whose conversion
            // returns null.
            resultAdapter.setPoiGroups(module.poiGroupRepository.getPoiGroups().mapNotNull { g ->
                g.toPoiGroupEntity()
            })
        }
    }

    override fun onDestroy() {
        dbScope.cancel()
        apiScope.cancel()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        if (currentConstraint.isNotEmpty()) {
            // Refreshes local results when the screen returns, for example from PoiActivity,
            // without calling the network.
            loadPlaces(currentConstraint, onlyLocal = true)
        }
    }

    private fun loadPlaces(query: String, onlyLocal: Boolean = false) {
        // The bar is hidden again by showResults, which the local search reaches for any query
        // still current.
        progressBar.visibility = View.VISIBLE
        loadPlacesDB(query)
        if (onlyLocal) {
            return
        }
        loadPlacesNet(query)
    }

    private fun loadPlacesNet(query: String) {
        // Offline or on a poor connection the network search is skipped without notice, and only
        // local results are shown.
        if (NetworkUtils.isNetworkConnected(this) && NetworkUtils.hasGoodConnection(this)) {
            apiScope.launch {
                val response = withContext(Dispatchers.IO) {
                    (application as TrackerApp).api.searchPOIsByName(query)
                }
                // Example: a response for "caf" that arrives after the text became "cafe" is
                // dropped.
                if (query == currentConstraint) {
                    showResults(response)
                }
            }
        }
    }


    private fun loadPlacesDB(query: String) {
        dbScope.launch {
            val places = withContext(Dispatchers.IO) {
                // A new PoiModule is built for each search, inside the IO context.
                val module = PoiModule(this@SearchPOIActivity)
                module.poiRepository.poiStringSearch(query)
            }
            if (query == currentConstraint) {
                showResults(places)
            }
        }
    }

    private fun showResults(pois: List<Poi>) {
        // Each call replaces the whole list. Callers drop results whose query is no longer the
        // current text, so an older search finishing later cannot overwrite newer results.
        resultAdapter.setPois(pois.sortedBy { it.name })
        if (resultAdapter.count == 0) {
            txtErrorMessage.visibility = View.VISIBLE
        } else {
            txtErrorMessage.visibility = View.INVISIBLE
        }
        progressBar.visibility = View.INVISIBLE
    }

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val rp = list.adapter.getItem(position) as Poi
        // The tapped Poi is passed to PoiActivity as an extra under the reference_point key.
        startActivity<PoiActivity>("com.obvobex.info.androidtracker.reference_point" to rp)
    }

}
