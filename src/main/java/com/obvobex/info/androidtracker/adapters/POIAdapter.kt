package com.obvobex.info.androidtracker.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.ReferencePoint

import info.obvobex.lib.jobs.parseColor

/**
 * Adapter for managing Point of Interest (POI) items in the UI.
 * Dynamically updates UI elements when the underlying data list changes.
 */
class POIAdapter : BaseAdapter() {
    /**
     * Positions index straight into this list, so getCount, getItem and getView all depend on it.
     */
    private var pois: List<Poi> = emptyList()
    private var poiGroups: List<PoiGroup> = listOf()

    fun setPois(pois: List<Poi>) {
        this.pois = pois
        notifyDataSetChanged() // Notify adapter of dataset changes.
    }

    fun getPois(): List<Poi> = pois

    fun getPoiGroups(): List<PoiGroup> = poiGroups

    override fun getCount(): Int = pois.size

    override fun getItem(position: Int): Any = pois[position]

    /**
     * The id is the position, so ids change whenever setPois reorders or replaces the list.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Sets POI groups to determine item colors based on their associated groups.
     */
    fun setPoiGroups(groups: List<PoiGroup>) {
        poiGroups = groups
        notifyDataSetChanged()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Inflate layout if convertView is null.
        val view = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.poi_item, parent, false)
        val poi = pois[position] // Retrieve POI for the current position.

        // Initialize UI components.
        val txtName = view.findViewById<AppCompatTextView>(R.id.txtName)
        val txtDistance = view.findViewById<AppCompatTextView>(R.id.txtDistance)
        val imgTack = view.findViewById<AppCompatImageView>(info.obvobex.formslib.R.id.imgTack)
        val txtRemoteId = view.findViewById<TextView>(info.obvobex.formslib.R.id.txtRemoteId)

        txtName.text = poi.name // Set POI name.

        // Show or hide contact info based on its availability.
        if (poi.contact.isNullOrBlank()) {
            // Both branches set visibility because a recycled convertView may still carry the
            // previous POI's state.
            txtDistance.visibility = View.GONE
        } else {
            txtDistance.visibility = View.VISIBLE
            txtDistance.text = poi.contact
        }

        // Determine icon and color based on POI group membership.
        if (poiGroups.isNotEmpty()) {
            // The first group wins when the POI has a server group id equal to the group's, or a
            // local group id equal to the group's.
            val group = poiGroups.firstOrNull {
                (poi.serverGroupId != null && it.serverId == poi.serverGroupId) || (poi.localGroupId != null && it.localId == poi.localGroupId)
            }

            val color = if (group != null) {
                group.color.parseColor(parent.context, R.color.poi_without_group)
            } else {
                // When groups are loaded but none matches, the tack is tinted black;
                // poi_without_group is only the fallback passed to parseColor.
                Color.BLACK
            }

            imgTack.setImageResource(R.drawable.tack_borderless)
            // MULTIPLY tints the borderless tack drawable with the group color.
            imgTack.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        } else {
            // Default icon and no color filter if no POI groups are available.
            imgTack.setImageResource(ReferencePoint.getResourceIcon(poi.type))
            // The filter is cleared so a tint from a recycled view is not carried over to the type
            // icon.
            imgTack.colorFilter = null
        }

        // Display remote ID if available; hide view otherwise.
        if (poi.remoteId.isNullOrEmpty()) {
            txtRemoteId.visibility = View.GONE
        } else {
            txtRemoteId.visibility = View.VISIBLE
            txtRemoteId.text = parent.context.getString(R.string.remote_id_colon) + " ${poi.remoteId}"
        }

        return view
    }
}
