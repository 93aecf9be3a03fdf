/*
 * Supplies the two pages of a route screen: position 0 is the pending page and every other
 * position is the visited page, each titled from a string resource. Building the adapter reads the
 * app's current vehicle route. If there is one, the adapter replaces it with the result of
 * updateWithDB on an IO thread and then redraws the pages on the main thread. The visited page
 * reads the route from that same application field rather than getting it from the adapter.
 */
package com.obvobex.info.androidtracker.fragments

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.db.trackerDB
import com.obvobex.info.androidtracker.models.VehicleRoute
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RoutesFragmentPagerAdapter(val context: Context,
                                 supportFragmentManager: FragmentManager
                        ): FragmentPagerAdapter(supportFragmentManager){

    init{
        // Runs on every construction, so each new adapter starts one refresh; with no current
        // route nothing is refreshed or redrawn.
        setUp()
    }

    private fun setUp(){
        val vehicleRoute = (context.applicationContext as TrackerApp).currentVehicleRoute
        vehicleRoute?.let {
            syncRoute(it)
        }
    }

    // Refreshes the current route from the database off the main thread, then redraws the pages
    private fun syncRoute(vehicleRoute: VehicleRoute){
        CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO){
                val trackerApp = context.applicationContext as TrackerApp
                trackerApp.currentVehicleRoute = vehicleRoute.updateWithDB(trackerApp.trackerDB)
            }
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Fragment {
        // getCount fixes the count at 2, so only positions 0 and 1 reach here.
        return if(position == 0) RoutesPendingFragment.newInstance()
        else RoutesVisitedFragment.newInstance()
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if(position == 0) context.getString(R.string.pending)
            else context.getString(R.string.visited)
    }

    override fun getCount(): Int {
        return 2
    }
}
