/*
 * Lists the POIs visited on the app's current vehicle route, or shows a no-POIs text instead. Once
 * the view exists, a load in loadScope reads the route on the IO dispatcher, fetches the POI
 * groups from the repository, converts them and binds a fresh RoutesVisitedAdapter.
 * Swipe-to-refresh runs the same load and then stops the spinner. Tapping an item opens
 * RoutePoiVisitedActivity with that RouteVisit as an extra. Loads stop with the view, and the
 * scope itself ends in onDestroy.
 */
package com.obvobex.info.androidtracker.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.RoutePoiVisitedActivity
import com.obvobex.info.androidtracker.adapters.RoutesVisitedAdapter
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.library.LibraryPoiGroupRepository
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.models.RouteVisit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.internals.AnkoInternals

class RoutesVisitedFragment: Fragment(), RoutesVisitedAdapter.RouteItemClickListener {

    /**
     * Assigned in onViewCreated before any load is launched; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var poiGroupRepository: LibraryPoiGroupRepository
    /**
     * Its running loads are cancelled in onDestroyView so that a load still running cannot reach the view!! calls after
     * the view is gone.
     */
    private val loadScope = MainScope()

    companion object{
        fun newInstance():RoutesVisitedFragment{
            return RoutesVisitedFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_routes_visited_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must come before the launch below, because loadRoute reads the repository.
        poiGroupRepository = PoiModule(requireContext()).poiGroupRepository

        loadScope.launch{
            loadRoute()
        }

        this.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            loadScope.launch{
                loadRoute()
                // Reached only after loadRoute returns, so the spinner stays up for the whole
                // reload; a cancelled load never gets here.
                this@RoutesVisitedFragment.view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
            }
        }
    }

    override fun onDestroyView() {
        // Cancels only the running loads and keeps the scope usable, so a view created again for
        // the same fragment can launch new loads; onDestroy ends the scope for good.
        loadScope.coroutineContext.cancelChildren()
        super.onDestroyView()
    }

    override fun onDestroy() {
        loadScope.cancel()
        super.onDestroy()
    }

    suspend fun loadRoute(){
        val trackerApp = requireContext().applicationContext as TrackerApp
        val currentVehicleRoute = withContext(Dispatchers.IO){
            trackerApp.currentVehicleRoute
        }

        // mapNotNull drops every group whose conversion yields null, so the adapter only gets
        // converted groups.
        val poiGroups = poiGroupRepository.getPoiGroups().mapNotNull {
            it.toPoiGroupEntity()
        }

        bindList(currentVehicleRoute?.route, poiGroups)
    }


    private fun bindList(route: Route?, poiGroup: List<PoiGroup>){
        // A missing route, a null poisVisited and an empty poisVisited all lead to the same
        // empty-state text.
        if(route == null || route.poisVisited.isNullOrEmpty()){
            view!!.findViewById<TextView>(R.id.txtNoPoisVisited).visibility = View.VISIBLE
            view!!.findViewById<RecyclerView>(R.id.list).visibility = View.GONE
        }
        else{
            view!!.findViewById<TextView>(R.id.txtNoPoisVisited).visibility = View.GONE
            view!!.findViewById<RecyclerView>(R.id.list).visibility = View.VISIBLE
            // Each load builds a new adapter and layout manager, with this fragment as the click
            // listener, so a refresh replaces the old list wholesale.
            val adapter = RoutesVisitedAdapter(requireContext(), route, poiGroup,this)
            view!!.findViewById<RecyclerView>(R.id.list).adapter = adapter
            view!!.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(requireContext())
        }
    }

    override fun onRouteItemClick(routeVisit: RouteVisit) {
        // Anko puts this key and the RouteVisit into the intent's extras, so the activity must
        // read the same key and RouteVisit must be a type that intent extras accept.
        AnkoInternals.internalStartActivity(requireActivity(), RoutePoiVisitedActivity::class.java,
            arrayOf("com.obvobex.info.androidtracker.route_visit_extra" to routeVisit))
    }
}
