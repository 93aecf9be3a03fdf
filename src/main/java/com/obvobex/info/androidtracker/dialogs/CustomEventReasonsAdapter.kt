/*
 * Shows a list of custom event reasons in a RecyclerView, one row per reason, with a tinted icon,
 * a faint circle of the same color behind it, and the reason's name. Callers pass data in through
 * setItems. RecyclerView then calls onCreateViewHolder and onBindViewHolder to fill the rows.
 * Tapping a row hands that row's reason to the optional listener.
 */
package com.obvobex.info.androidtracker.dialogs

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.models.CustomEventReason

import info.obvobex.lib.jobs.parseColor

import org.jetbrains.anko.withAlpha

class CustomEventReasonsAdapter(private val clickListener: CustomEventClickListener? = null) : RecyclerView.Adapter<CustomEventReasonsAdapter.ViewHolder>() {

    /**
     * The reasons shown by this adapter.
     */
    private val events = mutableListOf<CustomEventReason>()

    /**
     * A null list is ignored and the current rows stay. Any non-null list, even an empty one,
     * replaces the whole contents and redraws every row.
     */
    fun setItems(newItems: List<CustomEventReason>?) {
        newItems?.let {
            events.clear()
            events.addAll(it)
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = events.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflate the layout for a single reason item
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.custom_event_vertical_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        events[position].let { e ->
            holder.icon.setImageResource(e.iconId.toCustomEventReasonIconRes())
            val iconColor = e.iconColor.parseColor(holder.itemView.context)
            holder.icon.imageTintList = ColorStateList.valueOf(iconColor)
            // withAlpha(25) keeps the RGB of the icon color and sets its alpha to 25 of 255, about
            // 10% opacity, so the circle behind the icon is a pale tint of the same color.
            holder.iconBackground.backgroundTintList = ColorStateList.valueOf(iconColor.withAlpha(25))
            holder.eventName.text = e.name
            // The click listener is set again on every bind because recycled views are reused for
            // other positions. With a null listener, taps do nothing.
            holder.itemView.setOnClickListener { clickListener?.onCustomEventClicked(e) }
        }
    }

    interface CustomEventClickListener {
        fun onCustomEventClicked(customEvent: CustomEventReason)
    }

    /**
     * Looks up the child views once when the holder is created, so binding does not search the
     * view hierarchy again.
     */
    class ViewHolder(parent: View) : RecyclerView.ViewHolder(parent) {
        val eventName: TextView = parent.findViewById(R.id.label)
        val icon: ImageView = parent.findViewById(R.id.imgIcon)
        val iconBackground: View = parent.findViewById(R.id.circleBackground)
    }
}
