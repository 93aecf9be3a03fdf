/*
 * Lists the points of a route in order, each with its distance from the current location, under
 * two sticky headers: the next point and the following ones. setData turns route.points into
 * PendingPoiInRouteItem rows. It marks only the first point as in range, and only when a POI with
 * its id is among the POIs in range. getView shows an in-range first row with the active layout
 * and every other row with the disabled layout, whose more button reports the row position to the
 * listener. addLocationAndPlaces and setGroups update the shared state and redraw the list.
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
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter

/**
 * poisInRangeNotFiltered is the caller's list, and it is changed in place by addLocationAndPlaces
 * and clearPoisInRange.
 */
class SequentialRouteAdapter(
    private val moreClickListener: MoreClickEventListener, val route: Route,
    var location: Location, private val poisInRangeNotFiltered: ArrayList<Poi>
) : BaseAdapter(),
    StickyListHeadersAdapter, UpdatableWithLocation {

    /**
     * Rebuilt wholesale by setData, with indices matching route.points.
     */
    private val allPois = ArrayList<PendingPoiInRouteItem>(route.points.size)
    private var groups = listOf<PoiGroup>()

    init {
        setData()
    }

    /**
     * Groups only affect colours and names in getView, so the rows are redrawn without being
     * rebuilt.
     */
    override fun setGroups(groups: List<PoiGroup>) {
        this.groups = groups
        notifyDataSetChanged()
    }

    private fun setData() {
        allPois.clear()
        // Keys the POIs by serverId so the range check is a map lookup. With duplicate serverIds
        // the last POI is kept, which does not change the containsKey result.
        val rangePoisMap = poisInRangeNotFiltered.associateBy { it.serverId }
        var first = true
        for (rp in route.points) {
            // Example: points A, B and C, with A's id among the in-range POIs, give rows (true,
            // dA, A), (false, dB, B) and (false, dC, C). If A's id is absent, all three rows are
            // false.
            val d = distance(rp, location)
            // Only the next point of the route can be marked as in range
            if (first) {
                allPois.add(PendingPoiInRouteItem(rangePoisMap.containsKey(rp.id), d, rp))
                first = false
            } else {
                allPois.add(PendingPoiInRouteItem(false, d, rp))
            }
        }
    }

    /**
     * Returns the straight-line distance in metres from the location to the route point, as
     * Location.distanceTo measures it.
     */
    private fun distance(poi: RoutePoint, location: Location): Float {
        val poiLocation = Location("")
        poiLocation.latitude = poi.latitude
        poiLocation.longitude = poi.longitude
        poiLocation.bearing = location.bearing
        return location.distanceTo(poiLocation)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val item = allPois[position]
        // A recycled view is reused only when its root id is not that of the other layout.
        // Otherwise the needed layout is inflated and its holder is stored in the view's tag.
        val holder: ViewHolder = if (position == 0) {
            if (item.isInRange) {
                if (convertView != null && convertView.id != R.id.route_pending_item_disabled_layout) {
                    convertView.tag as ViewHolder
                } else {
                    convertView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.routes_pending_active_item, parent, false)
                    ViewHolder(convertView).apply { convertView.tag = this }
                }
            } else {
                if (convertView != null && convertView.id != R.id.route_pending_item_active_layout) {
                    convertView.tag as DisabledViewHolder
                } else {
                    convertView = LayoutInflater.from(parent.context)
                        .inflate(R.layout.routes_pending_disabled_item, parent, false)
                    DisabledViewHolder(convertView).apply { convertView.tag = this }
                }
            }
        } else {
            if (convertView != null && convertView.id != R.id.route_pending_item_active_layout) {
                convertView.tag as DisabledViewHolder
            } else {
                convertView = LayoutInflater.from(parent.context)
                    .inflate(R.layout.routes_pending_disabled_item, parent, false)
                DisabledViewHolder(convertView).apply { convertView.tag = this }
            }
        }
        // Each bind sets a new click listener, so the more button reports the position currently
        // shown.
        if (holder is DisabledViewHolder) {
            holder.more.setOnClickListener {
                (moreClickListener.onMoreClicked(
                    holder.more, position
                ))
            }
        }
        val poi = item.routePoint
        holder.name.text = poi.name
        // Uses the first group whose serverId equals the point's groupID. With no match, the row
        // shows the no-group text and tack in gray.
        var group: PoiGroup? = null
        for (g in groups) {
            if (g.serverId == poi.groupID) {
                group = g; break
            }
        }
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
        // The distance text is the localised label, a colon and the formatted distance.
        val distace = formatDistance(item.distance)
        holder.distance.text = parent.context.getText(R.string.distance).toString() + ": " + distace
        return convertView
    }

    override fun getItem(position: Int): Any {
        return allPois[position]
    }

    override fun getCount(): Int {
        return allPois.size
    }

    /**
     * Ids are positions, so they do not follow an item across data changes.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getHeaderView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val holder: HeaderViewHolder
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.context)
                .inflate(R.layout.routes_pending_header_item, parent, false)
            holder = HeaderViewHolder(convertView)
            convertView.tag = holder
        } else {
            holder = convertView.tag as HeaderViewHolder
        }
        // Header 0 covers only position 0 and header 1 covers every later row, so the list shows
        // one header per run of equal ids.
        if (getHeaderId(position) == 0L) {
            holder.title.text = parent.context.getString(R.string.next_poi)
        } else {
            holder.title.text = parent.context.getString(R.string.following_pois)
        }
        return convertView
    }

    override fun getHeaderId(position: Int): Long {
        if (position == 0) {
            return 0
        }
        return 1
    }

    /**
     * Adds each POI not already in the list, as judged by equals, then rebuilds the rows against
     * the new location and redraws. Example: a list holding {P1} and pois {P1, P2} gives {P1, P2}.
     */
    override fun addLocationAndPlaces(location: Location, pois: ArrayList<Poi>) {
        this.location = location
        for (p in pois) {
            if (!poisInRangeNotFiltered.contains(p)) {
                poisInRangeNotFiltered.add(p)
            }
        }
        setData()
        notifyDataSetChanged()
    }

    /**
     * Only empties the list and does not rebuild the rows. They keep their range flags until
     * setData runs again in addLocationAndPlaces.
     */
    override fun clearPoisInRange() {
        poisInRangeNotFiltered.clear()
    }

    /**
     * Adds the more button, which only the disabled layout has.
     */
    inner class DisabledViewHolder(itemView: View) : ViewHolder(itemView) {
        val more: AppCompatImageButton = itemView.findViewById(R.id.btnMore)

    }

    /**
     * Holds the views that both row layouts share, and the active layout uses this base holder
     * directly.
     */
    open inner class ViewHolder(itemView: View) {
        val name: TextView = itemView.findViewById(R.id.title)
        val groupName: TextView = itemView.findViewById(R.id.txtPOIGroup)
        val distance: TextView = itemView.findViewById(R.id.txtDistance)
        val tack: ImageView = itemView.findViewById(R.id.imgTack)
    }


    inner class HeaderViewHolder(itemView: View) {
        val title: TextView = itemView.findViewById(R.id.txtTitle)
    }
}
