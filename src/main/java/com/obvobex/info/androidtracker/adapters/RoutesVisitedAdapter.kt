/*
 * Binds each visit of a route to a list row. A check-in of type EFFECTIVE gets the success border
 * and a thumbs-up icon; any other check-in, or none, gets the failed ones. The row's colour comes
 * from the first PoiGroup whose serverId matches the visit's groupID, or else from the colour of
 * the visit's POI type. The name, camera marker and comment come from the check-in when there is
 * one, and each row reports taps to the optional listener.
 */
package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.ReferencePoint
import com.obvobex.info.androidtracker.models.Route
import com.obvobex.info.androidtracker.models.RouteVisit
import info.obvobex.lib.jobs.parseColor
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * poiGroups is searched on every bind, so its order decides which group wins when several share a
 * serverId.
 */
class RoutesVisitedAdapter(val context: Context, val route: Route, val poiGroups: List<PoiGroup>,
                           private val clickListener: RouteItemClickListener? = null
) : RecyclerView.Adapter<RoutesVisitedAdapter.ViewHolder>() {
    /**
     * Receives the RouteVisit of the tapped row, and is only called when a listener was passed to
     * the adapter.
     */
    interface RouteItemClickListener {
        fun onRouteItemClick(routeVisit: RouteVisit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.routes_visited_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        // There is one row per entry of poisVisited. The list is read live, so the adapter must be
        // notified after it changes.
        return route.poisVisited.size
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        // Every entry of poisVisited must be a RouteVisit, or reading it throws ClassCastException.
        val routeVisit = route.poisVisited[position]
        val checkIn = routeVisit.checkIn
        // A null check-in makes the safe call yield null, which is not EFFECTIVE, so visits
        // without a check-in show as failed.
        if (checkIn?.type === CheckIn.Type.EFFECTIVE) {
            viewHolder.mapBorder.setBackgroundResource(R.drawable.check_in_map_border_success_background)
            viewHolder.statusIcon.setBackgroundResource(R.drawable.green_circle)
            viewHolder.statusIcon.setImageResource(R.drawable.ic_thumb_up_white_18dp)
        } else {
            viewHolder.mapBorder.setBackgroundResource(R.drawable.check_in_map_border_failed_background)
            viewHolder.statusIcon.setBackgroundResource(R.drawable.red_circle)
            viewHolder.statusIcon.setImageResource(R.drawable.ic_thumb_down_white_18dp)
        }
        var group: PoiGroup? = null
        for (g in poiGroups) {
            if (g.serverId == routeVisit.groupID) {
                group = g
                break
            }
        }
        // The group's colour string is parsed with poi_without_group as the fallback colour.
        // Without a group, the name is blanked and the colour comes from the POI type.
        if (group != null) {
            viewHolder.groupName.text = group.name
            val color = group.color.parseColor(context, R.color.poi_without_group)
            viewHolder.groupName.setTextColor(color)
            viewHolder.tack.setColorFilter(color)
        } else {
            viewHolder.groupName.text = ""
            val color = ReferencePoint.colorOfType(routeVisit.poiType)
            viewHolder.groupName.setTextColor(ColorStateList.valueOf(color))
            viewHolder.tack.setColorFilter(color)
        }
        // The timestamp is taken as milliseconds since the epoch, since that is what Date expects.
        // Month abbreviations follow the device locale.
        viewHolder.dateTime.text = SimpleDateFormat("dd/MMM/yyyy HH:mm", Locale.getDefault()).format(Date(routeVisit.timestamp))
        // Rows are recycled, so the comment, name and camera icon are reset here before the
        // check-in fills them in. Otherwise a row could keep the previous visit's values.
        viewHolder.comment.visibility = View.GONE
        viewHolder.name.text = ""
        viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        checkIn?.let {
            viewHolder.name.text = it.poiName
            val resId =
                if (it.photoPath != null) R.drawable.camera else 0
            viewHolder.name.setCompoundDrawablesWithIntrinsicBounds(0, 0, resId, 0)
            // isEmpty treats both null and an empty string as empty, so the comment stays hidden
            // in either case.
            if (!TextUtils.isEmpty(it.comment)) {
                viewHolder.comment.text = it.comment
                viewHolder.comment.visibility = View.VISIBLE
            }
        }
        // The lambda captures this bind's routeVisit, so each rebind replaces it with the visit
        // now shown.
        if (clickListener != null) {
            viewHolder.itemView.setOnClickListener { clickListener.onRouteItemClick(routeVisit) }
        }
    }

    /**
     * Looks up the row's views once when the holder is created, so binding does not search the
     * layout again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val name: TextView
        val statusIcon: AppCompatImageView
        val mapBorder: View
        val groupName: TextView
        val tack: ImageView
        val dateTime: TextView
        val comment: TextView

        init {
            name = itemView.findViewById(R.id.title)
            statusIcon = itemView.findViewById(R.id.imgStatus)
            mapBorder = itemView.findViewById(R.id.mapBorder)
            groupName = itemView.findViewById(R.id.txtPOIGroup)
            tack = itemView.findViewById(R.id.imgTack)
            dateTime = itemView.findViewById(R.id.txtTimestamp)
            comment = itemView.findViewById(R.id.txtComment)
        }
    }
}
