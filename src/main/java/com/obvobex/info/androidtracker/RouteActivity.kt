/*
 * Shows the vehicle route currently being run: its title, type label, percentage of POIs visited
 * and a tabbed pager of route fragments. onCreate wires the back button, fills the views through
 * updateRoute and cancels the inside-route POI notification. With no current route, a long toast
 * appears and the views keep their layout defaults.
 */
package com.obvobex.info.androidtracker

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.obvobex.info.androidtracker.app.TrackerApp
import com.obvobex.info.androidtracker.fragments.RoutesFragmentPagerAdapter
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.tracking.RouteNotification
import me.zhanghai.android.materialprogressbar.MaterialProgressBar

class RouteActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_route)

        findViewById<AppCompatImageView>(R.id.imgBack).setOnClickListener {
            finish()
        }

        updateRoute()
        RouteNotification.cancelInsideRoutePoiNotification(this)
    }

    private fun populate(route: Route) {
        findViewById<TextView>(R.id.txtRouteTitle).text = route.name

        var type = getString(R.string.pois_without_sequence)
        // Only RT_REFPOINT_LIST routes get the sequential label; every other type keeps the
        // unordered one.
        if (route.type == Route.RT_REFPOINT_LIST) {
            type = getString(R.string.sequential_poi_list)
        }
        // Integer percentage of POIs visited, where coerceAtLeast(1) avoids dividing by zero on an
        // empty route; 3 visited of 8 gives 300 / 8 = 37.
        val percentage = (route.poisVisited.size * 100) / route.size().coerceAtLeast(1)


        findViewById<TextView>(R.id.txtRouteProgressPercentage).text = String.format("%s • %s%%", type, percentage)

        // With max 1000 and progress set to percentage times 10, 37 percent becomes 370, so the
        // bar moves in whole-percent steps.
        findViewById<MaterialProgressBar>(R.id.routeProgress).max = 1000
        findViewById<MaterialProgressBar>(R.id.routeProgress).progress = percentage * 10

        // Each populate call sets a new adapter, so calling updateRoute again rebuilds the pages.
        findViewById<ViewPager>(R.id.routesViewPager).adapter = RoutesFragmentPagerAdapter(this, supportFragmentManager)
        findViewById<TabLayout>(R.id.routesTabs).setupWithViewPager(findViewById(R.id.routesViewPager))
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_route, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The settings item is consumed without any action.
            R.id.action_settings -> true
            else -> super.onOptionsItemSelected(item)
        }
    }

    fun updateRoute() {
        val app = application as TrackerApp
        val vR = app.currentVehicleRoute
        if (vR != null) {
            val route = vR.route
            populate(route)
        } else {
            val toast: Toast = Toast.makeText(this, R.string.no_route_in_execution, Toast.LENGTH_LONG)
            toast.show()
        }
    }
}
