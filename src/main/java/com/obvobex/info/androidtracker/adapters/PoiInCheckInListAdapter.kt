/*
 * Shows points of interest with their distances in a RecyclerView, with one header row before the
 * first entry that has a positive distance, and filters the rows by name. addItems keeps the full
 * prepared list in data and shows it at once, then runs the filter again with the last filter
 * text. CustomFilter builds the matching rows from a locked snapshot of data, and publishResults
 * puts them into filteredData, which is what the RecyclerView reads. setPoiGroups supplies the
 * group map that onBindViewHolder uses for tack colour and group label.
 */
package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.graphics.PorterDuff
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.library.Poi
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.models.PoiWithDistance
import com.obvobex.info.androidtracker.models.ReferencePoint

import info.obvobex.lib.jobs.utils.formatDistance
import info.obvobex.lib.jobs.parseColor

import java.util.LinkedList
import java.util.Locale

class PoiInCheckInListAdapter(private val mContext: Context) : RecyclerView.Adapter<PoiInCheckInListAdapter.BaseViewHolder>(), Filterable {
    /**
     * Holds every prepared row, header included. It is guarded by its own lock because
     * performFiltering reads it off the main thread.
     */
    private val data: ArrayList<Item> = arrayListOf()
    private val filteredData: ArrayList<Item> = arrayListOf()
    private val customFilter: CustomFilter by lazy { CustomFilter() }
    /**
     * The last trimmed, lowercased constraint. performFiltering writes it, and addItems passes it
     * back to the filter so that new data keeps the current search.
     */
    private var filterText: String = ""
    private var poiGroupsByServerId: Map<Long, PoiGroup> = emptyMap()

    private var mClickListener: PoiClickListener? = null

    fun setPoiGroups(groups: List<PoiGroup>) {
        Log.v("setting poi groups ${groups.size}")
        // Groups without a serverId are dropped. If two groups share a serverId, associateBy keeps
        // the later one.
        poiGroupsByServerId = groups.filter { it.serverId != null }.associateBy { it.serverId!! }
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return customFilter
    }

    fun addItems(newData: List<PoiWithDistance>) {
        synchronized(data) {
            data.clear()
            data.addAll(prepareData(newData))
        }
        // The unfiltered list is shown first, and the asynchronous filter then narrows it. Until
        // publishResults runs, rows that don't match can still appear.
        filteredData.clear()
        filteredData.addAll(data)
        notifyDataSetChanged()
        customFilter.filter(filterText)
    }

    /**
     * The input order is kept and nothing is sorted. The header goes in once, before the first
     * entry with distance > 0. For example, distances [0, 0, 120, 300] give ITEM, ITEM, HEADER,
     * ITEM, ITEM. If every distance is 0, there is no header.
     */
    private fun prepareData(data: List<PoiWithDistance>): ArrayList<Item> {
        val list = arrayListOf<Item>()
        var first = true
        for (d in data) {
            if (d.distance > 0 && first) {
                list.add(Item(HEADER))
                first = false
            }
            list.add(Item(ITEM, d))
        }
        return list
    }

    fun setItemClickListener(clickListener: PoiClickListener):  PoiInCheckInListAdapter{
        mClickListener = clickListener
        return this
    }

    override fun getItemCount(): Int {
        return filteredData.size
    }

    override fun getItemViewType(position: Int): Int {
        val d = filteredData[position]
        // The view type comes from whether poiWithDistance is present, not from Item.type.
        return if (d.poiWithDistance != null) ITEM else HEADER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val baseViewHolder: BaseViewHolder
        if (viewType == HEADER) {
            val view = layoutInflater.inflate(R.layout.check_in_header_item, parent, false)
            baseViewHolder = BaseViewHolder(view)
        } else {
            val view = layoutInflater.inflate(R.layout.check_in_single_choice, parent, false)
            baseViewHolder = PoiViewHolder(view)
        }

        return baseViewHolder
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val data = filteredData[position]
        val poiWithDistance = data.poiWithDistance

        // Header rows skip binding, so their layout shows as inflated.
        if (holder is PoiViewHolder && poiWithDistance != null) {

            val poi = poiWithDistance.poi
            holder.title.text = poi.name

            // Colouring needs both a server group id and a non-empty map. An id missing from the
            // map keeps the "no group" label and the poi_without_group colour.
            if (poi.serverGroupId != null && poiGroupsByServerId.isNotEmpty()) {
                holder.groupName.text = mContext.getString(R.string.no_group)
                holder.groupName.visibility = View.VISIBLE
                var color = ContextCompat.getColor(mContext, R.color.poi_without_group)
                val group = poiGroupsByServerId[poi.serverGroupId]
                if (group != null) {
                    color =
                        group.color.parseColor(holder.itemView.context, R.color.poi_without_group)
                    holder.groupName.text = group.name
                }
                holder.imgTack.setImageResource(R.drawable.tack_borderless)
                holder.imgTack.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
                holder.groupName.setTextColor(color)
            } else {
                holder.imgTack.setImageResource(ReferencePoint.getResourceIcon(poi.type))
                holder.imgTack.colorFilter = null
                holder.groupName.visibility = View.GONE
            }

            // A distance of zero or less hides the distance line rather than showing "0".
            if (poiWithDistance.distance > 0) {
                val str = formatDistance(poiWithDistance.distance)
                holder.distance.text = "${mContext.getString(R.string.distance)}: $str"
                holder.distance.visibility = View.VISIBLE
            } else {
                holder.distance.visibility = View.GONE
            }
            // The listener is attached only if one is set when the row binds. Rows bound before
            // setItemClickListener get a click handler only when they bind again.
            if (mClickListener != null) {
                holder.itemView.setOnClickListener {
                    mClickListener?.onPoiClick(poi)
                }
            }
        }
    }

    inner class CustomFilter : Filter() {
        override fun performFiltering(constraint: CharSequence): FilterResults {
            val results = FilterResults()
            val list: LinkedList<Item> = LinkedList()
            val snapshot = synchronized(data) { ArrayList(data) }
            // A blank or whitespace-only constraint restores the full list, header included.
            if (TextUtils.isEmpty(constraint.trim())) {
                filterText = ""
                list.addAll(snapshot)
            } else {
                filterText = constraint.trim().toString().lowercase(Locale.getDefault())
                // The matches go through prepareData again, so the header is placed anew among the
                // filtered rows.
                val poiToConsider = snapshot.mapNotNull{it.poiWithDistance}.filter {
                    it.poi.name.contains(filterText, true)
                }
                list.addAll(prepareData(poiToConsider))
            }
            results.count = list.size
            results.values = list
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // If results.values is null, the shown list ends up empty.
            val data = results.values as LinkedList<Item>?
            filteredData.clear()
            if (data != null) {
                filteredData.addAll(data)
            }
            notifyDataSetChanged()
        }
    }

    /**
     * Only poiWithDistance decides how a row is shown. Header rows carry null.
     */
    inner class Item(val type: Int = ITEM, val poiWithDistance: PoiWithDistance? = null)

    open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.title)
    }

    inner class PoiViewHolder(view: View) : BaseViewHolder(view) {
        val groupName: TextView = view.findViewById(R.id.txtPoiGroup)
        val distance: TextView = view.findViewById(R.id.txtDistance)
        val imgTack: AppCompatImageView = view.findViewById(info.obvobex.formslib.R.id.imgTack)
    }

    interface PoiClickListener {
        fun onPoiClick(poi: Poi)
    }

    companion object {
        private const val HEADER = 0
        private const val ITEM = 1
    }
}
