/*
 * Shows POI groups in a RecyclerView, each with its name and a 30dp circle in the group's color,
 * and lets the user narrow the list by a text query and pick a group. setPoiGroups stores the full
 * list and resets the visible list to it, and filter rebuilds the visible list from the full one.
 * Binding and clicks both index the visible list, so a position always refers to the row on
 * screen. The group passed to the constructor is marked with a check icon and a gray background,
 * matched by localId, and clicks go to the constructor's listener.
 */
package com.obvobex.info.androidtracker.adapters

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.utils.ImageUtils

import info.obvobex.lib.jobs.parseColor

import java.util.Locale

import org.jetbrains.anko.dip
import org.jetbrains.anko.setBackgroundColorResource

class GeofenceGroupListAdapter(val mClickListener: PoiGroupAdapterOnClickListener, val mSelectedGroup: PoiGroup?) : RecyclerView.Adapter<GeofenceGroupListAdapter.PoiGroupViewHolder>(){

    private var poiGroups: List<PoiGroup> = emptyList()
    /**
     * The list actually shown: either the same list as poiGroups or a filtered subset of it.
     */
    private var filteredPoiGroups: List<PoiGroup> = emptyList()

    fun setPoiGroups(groups: List<PoiGroup>) {
        Log.v("setting poi groups ${groups.size}")
        poiGroups = groups
        filteredPoiGroups = groups
        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GeofenceGroupListAdapter.PoiGroupViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val listItem= layoutInflater.inflate(R.layout.geofence_group_item, parent, false)
        return PoiGroupViewHolder(listItem)
    }

    override fun getItemCount(): Int {
        return filteredPoiGroups.size
    }

    override fun onBindViewHolder(viewHolder: GeofenceGroupListAdapter.PoiGroupViewHolder, position: Int) {

        val poiGroup = filteredPoiGroups[position]
        viewHolder.mGeofenceGroupName.text = poiGroup.name

        viewHolder.mIcon.setImageDrawable(ImageUtils.drawCircle(viewHolder.itemView.context.dip(30), viewHolder.itemView.context.dip(30), poiGroup.color.parseColor(viewHolder.itemView.context, R.color.poi_without_group)))

        // Views are recycled, so the check and background are reset first; otherwise a row once
        // bound to the selected group would keep its marking.
        viewHolder.mCheck.visibility = View.GONE
        viewHolder.mView.background = viewHolder.mDefaultBackground
        mSelectedGroup?.let{ if (poiGroup.localId == it.localId){
            viewHolder.mCheck.visibility = View.VISIBLE
            viewHolder.mView.setBackgroundColorResource(R.color.gray_background)
        }}


    }

    inner class PoiGroupViewHolder(val mView: View) : RecyclerView.ViewHolder(mView),View.OnClickListener {

        val mGeofenceGroupName: TextView = mView.findViewById(R.id.geofenceGroupName)
        val mIcon: ImageView = mView.findViewById(R.id.imgStatus)
        val mCheck: ImageView = mView.findViewById(R.id.imgRemove)
        /**
         * Captured when the holder is created, before any binding changes it, so onBindViewHolder
         * can restore the layout's own background.
         */
        val mDefaultBackground: Drawable? = mView.background

        init{
            mView.setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            val position = adapterPosition
            // The holder may be detached or waiting for a data change, and then there is no valid
            // row to report.
            if (position == RecyclerView.NO_POSITION) return
            mClickListener.onPoiGroupClicked(filteredPoiGroups[position])
        }
    }

    interface PoiGroupAdapterOnClickListener {
        fun onPoiGroupClicked(poiGroup: PoiGroup)
    }

    fun filter(query: String?) {
        val toLowerCase = query?.lowercase(Locale.getDefault())
        // Matching is a case-insensitive substring test in the default locale, so the query "Sto"
        // keeps both "Stores" and "Bus stop"; a null or blank query restores the full list.
        filteredPoiGroups = if (toLowerCase.isNullOrBlank()){
            poiGroups
        }else{
            poiGroups.filter { it.name.lowercase(Locale.getDefault()).contains(toLowerCase) }
        }
        notifyDataSetChanged()
    }
}
