/*
 * Lists a route's points under sticky headers in two sections: points whose id matches a POI in
 * range, then all other points. Each section is sorted by distance from the current location.
 * setData rebuilds allPois from route.points, the in-range POIs and location, and it runs at
 * construction and on every addLocationAndPlaces call. setGroups only changes how rows are
 * labelled and colored. getView picks one of two row layouts for each item, and tapping the more
 * button on an out-of-range row reports the view and position to the listener.
 */
package com.obvobex.info.androidtracker.adapters

import android.graphics.Color
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.PendingPoiInRouteItem
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.models.RoutePoint

import info.obvobex.lib.jobs.utils.formatDistance
import info.obvobex.lib.jobs.parseColor

import java.util.LinkedList

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

/**
 * Adapter for the points of a non-sequential route, points in range first
 */
class NonSequentialRouteAdapter(private val moreClickListener: MoreClickEventListener, val route: Route, var location: Location, private val poisInRangeNotFiltered: ArrayList<Poi>) :
    BaseAdapter(), StickyListHeadersAdapter, UpdatableWithLocation {

    /**
     * Replaces the reference location and merges in the new POIs, skipping any already present by
     * equality, then re-sorts and refreshes the list.
     */
    override fun addLocationAndPlaces(location: Location, pois: ArrayList<Poi>) {
        this.location = location
        for (poi in pois) {
            if (!poisInRangeNotFiltered.contains(poi))
                poisInRangeNotFiltered.add(poi)
        }

        setData()
        notifyDataSetChanged()
    }

    override fun clearPoisInRange() {
        poisInRangeNotFiltered.clear()
    }

    private var groups: List<PoiGroup> = emptyList()
    /**
     * Rows in display order, with in-range items before out-of-range ones; each setData call adds
     * every route point exactly once.
     */
    private val allPois = ArrayList<PendingPoiInRouteItem>(route.points.size)


    /**
     * Placed after allPois is initialized, because setData writes into it.
     */
    init {
        setData()
    }

    override fun setGroups(groups: List<PoiGroup>) {
        this.groups = groups
        notifyDataSetChanged()
    }

    private fun setData() {
        val inRange = LinkedList<PendingPoiInRouteItem>()
        val outOfRange = LinkedList<PendingPoiInRouteItem>()
        // Keyed by serverId so each route point's id is a direct lookup; POIs sharing a serverId
        // collapse into one key, which does not change the in-range test.
        val map = poisInRangeNotFiltered.associateBy { it.serverId }
        allPois.clear()
        for(poi in route.points) {
            val distance = distance(poi, location)
            if(map.containsKey(poi.id)) {
                inRange.add(PendingPoiInRouteItem(true, distance, poi))
            } else {
                outOfRange.add(PendingPoiInRouteItem(false, distance, poi))
            }
        }
        // For example, in-range points at 500 m and 300 m and an out-of-range point at 100 m end
        // up ordered 300, 500, 100, so the out-of-range section stays below even when its points
        // are closer.
        inRange.sortBy { it.distance }
        outOfRange.sortBy { it.distance }

        allPois.addAll(inRange)
        allPois.addAll(outOfRange)
    }

    /**
     * Distance in meters from the location to the point, measured to a temporary Location that
     * holds the point's coordinates.
     */
    private fun distance(poi: RoutePoint, location: Location): Float {
        val loc = Location("")
        loc.latitude = poi.latitude
        loc.longitude = poi.longitude
        loc.bearing = location.bearing
        return location.distanceTo(loc)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = allPois[position]

        val view: View
        // Recycling depends on row type: a convertView whose root id belongs to the other layout
        // can't be reused, so a new view is inflated; otherwise its tag already holds the matching
        // holder.
        val holder = if(item.isInRange) {
            if(convertView == null || convertView.id == R.id.route_pending_item_disabled_layout) {
                view = LayoutInflater.from(parent.context).inflate(R.layout.routes_pending_active_item, parent, false)
                val viewHolder = ViewHolder(view)
                view.tag = viewHolder
                viewHolder
            } else {
                view = convertView
                convertView.tag as ViewHolder
            }
        } else {
            if(convertView == null || convertView.id == R.id.route_pending_item_active_layout) {
                view = LayoutInflater.from(parent.context).inflate(R.layout.routes_pending_disabled_item, parent, false)
                val viewHolder = DisabledViewHolder(view)
                view.tag = viewHolder
                viewHolder
            } else {
                view = convertView
                convertView.tag as DisabledViewHolder
            }
        }

        // Only out-of-range rows have the more button, and the listener is set on every bind so it
        // reports the current position rather than the one from when the view was created.
        if(holder is DisabledViewHolder) {
            holder.more.setOnClickListener {
                moreClickListener.onMoreClicked(holder.more, position)
            }
        }

        val routePoi = item.routePoint

        holder.name.text = routePoi.name

        // Matched by serverId against the point's groupID; when nothing matches, the row shows the
        // no-group text in gray.
        val group = groups.firstOrNull { it.serverId == routePoi.groupID }
        if (group != null) {
            holder.groupName.text = group.name
            val color = group.color.parseColor(parent.context, R.color.poi_without_group)
            holder.groupName.setTextColor(color)
            holder.tack.setColorFilter(color)
        } else {
            holder.groupName.setTextColor(Color.GRAY)
            holder.groupName.setText(R.string.no_group)
            holder.tack.setColorFilter(Color.GRAY)
        }

        val distanceString = formatDistance(item.distance)

        holder.distance.text = "${parent.context.getText(R.string.distance)}: $distanceString"

        return view
    }

    override fun getItem(position: Int) = allPois[position]

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount() = allPois.size

    /**
     * Ids 0 and 1 mark the two sections, and since setData puts all in-range rows first, each id
     * covers one contiguous block with one header.
     */
    override fun getHeaderId(position: Int): Long = if(allPois[position].isInRange) 0 else 1

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: HeaderViewHolder = if(convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.routes_pending_header_item, parent, false)
            val viewHolder = HeaderViewHolder(view)
            view.tag = viewHolder
            viewHolder
        } else {
            view = convertView
            convertView.tag as HeaderViewHolder
        }
        if (getHeaderId(position) == 0L)
            holder.title.text = parent.context.getString(R.string.pois_in_range)
        else
            holder.title.text = parent.context.getString(R.string.pois_not_in_range)

        return view
    }

    open inner class ViewHolder(view: View) {
        val name: TextView = view.findViewById(R.id.title)
        val groupName: TextView = view.findViewById(R.id.groupName)
        val distance: TextView = view.findViewById(R.id.txtDistance)
        val tack: ImageView = view.findViewById(R.id.imgTack)
    }
    /**
     * Adds the more button used only by out-of-range rows; as a subclass it is still a ViewHolder,
     * so getView fills both row types the same way.
     */
    inner class DisabledViewHolder(view: View): ViewHolder(view) {
        val more: AppCompatImageButton = view.findViewById(R.id.btnMore)
    }
    inner class HeaderViewHolder(view: View) {
        val title: TextView = view.findViewById(R.id.txtTitle)
    }
}
