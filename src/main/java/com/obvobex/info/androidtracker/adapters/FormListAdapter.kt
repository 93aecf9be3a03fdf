/*
 * Presents forms to an AdapterView as one sequence: available forms first, then not-available
 * ones, with positions past the available count mapped into the second list. getView marks a form
 * completed when any completedForms triple has that form's serverID as its second value, greying
 * the title and swapping the arrow for a green check. The adapter keeps its own copies of both
 * form lists, and setItems replaces only the available ones.
 */
package com.obvobex.info.androidtracker.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.obvobex.info.androidtracker.R

import info.obvobex.formslib.models.FormSummaryDAO

class FormListAdapter(
    availableForms: ArrayList<FormSummaryDAO>,
    notAvailableForms: ArrayList<FormSummaryDAO>,
    private val completedForms: ArrayList<Triple<Long, Long, String>>
) : BaseAdapter() {

    /**
     * Copied, so later changes to the caller's lists do not alter the adapter's rows behind
     * notifyDataSetChanged.
     */
    private val availableForms: ArrayList<FormSummaryDAO> = ArrayList(availableForms)
    private val notAvailableForms: ArrayList<FormSummaryDAO> = ArrayList(notAvailableForms)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convertView = convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.form_item_layout, parent, false)

        val item = getItem(position)
        // A new holder is built on every call, even for recycled views; its init resets the title
        // colour, dot, label and arrow, so completed styling left on a reused row is cleared.
        val holder = ViewHolder(convertView)

        holder.txtName.text = item.title
        holder.txtID.text = "ID: ${item.serverID}"
        holder.txtDot.visibility = View.GONE
        holder.txtCompleted.visibility = View.GONE
        holder.imgArrow.setImageResource(R.drawable.ic_arrow_forward_24px)

        // Linear scan per row; the first triple whose second element matches serverID marks the
        // form completed.
        val index = completedForms.indices.firstOrNull { item.serverID == completedForms[it].second }

        if (index != null) {
            holder.txtName.setTextColor(ContextCompat.getColor(parent.context, R.color.subtitle_dark))
            holder.txtDot.visibility = View.VISIBLE
            holder.txtCompleted.visibility = View.VISIBLE
            holder.imgArrow.setImageResource(R.drawable.ic_check_circle_green_24px)
        }

        return convertView
    }

    override fun getItem(position: Int): FormSummaryDAO {
        return if (position < availableForms.size) {
            availableForms[position]
        } else {
            // Example: with 3 available forms, position 4 maps to notAvailableForms[1].
            notAvailableForms[position - availableForms.size]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return availableForms.size + notAvailableForms.size
    }

    fun setItems(resultList: List<FormSummaryDAO>) {
        availableForms.clear()

        availableForms.addAll(resultList)

        notifyDataSetChanged()
    }

    inner class ViewHolder(view: View) {
        val txtName: TextView = view.findViewById(R.id.txtName)
        val txtID: TextView = view.findViewById(R.id.txtFormID)
        val txtDot: TextView = view.findViewById(R.id.txtDot)
        val txtCompleted: TextView = view.findViewById(R.id.txtCompleted)
        val imgArrow: ImageView = view.findViewById(R.id.imgArrow)

        init {
            txtName.setTextColor(Color.BLACK)
            txtDot.visibility = View.GONE
            txtCompleted.visibility = View.GONE
            imgArrow.setImageResource(R.drawable.ic_arrow_forward_24px)
        }
    }

}
