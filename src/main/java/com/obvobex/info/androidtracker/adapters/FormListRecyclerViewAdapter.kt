/*
 * Shows forms in a RecyclerView as available forms followed by not-available ones. The first group
 * uses view type 0 with the normal layout, and the second uses type 1 with a disabled layout.
 * onCreateViewHolder picks the holder class from that type, and onBindViewHolder fills it from
 * getItem, which maps positions across both lists. Only available rows get completion styling and,
 * once setItemClickListener has been called, a click handler; not-available rows show title and ID
 * only.
 */
package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.R

import info.obvobex.formslib.models.FormSummaryDAO

class FormListRecyclerViewAdapter(
        val mContext: Context,
        availableForms: ArrayList<FormSummaryDAO>,
        notAvailableForms: ArrayList<FormSummaryDAO>,
        private val completedForms: ArrayList<Triple<Long, Long, String>>
) : RecyclerView.Adapter<FormListRecyclerViewAdapter.BaseViewHolder>() {
    /**
     * Read at bind time, so rows bound before the listener is set have no click handler until they
     * are rebound.
     */
    private var formClickListener: FormItemClickListener? = null

    private val availableForms: ArrayList<FormSummaryDAO> = ArrayList(availableForms)
    private val notAvailableForms: ArrayList<FormSummaryDAO> = ArrayList(notAvailableForms)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return if (viewType == 0) {
            val view = inflater.inflate(R.layout.form_item_layout, parent, false)

            ViewHolder(view)
        } else {
            val view = inflater.inflate(R.layout.form_item_disabled_layout, parent, false)

            BaseViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with 2 available and 3 not-available forms, positions 0–1 get type 0 and
        // positions 2–4 get type 1.
        return if (position < availableForms.size) 0 else 1
    }

    override fun getItemCount(): Int = availableForms.size + notAvailableForms.size

    private fun getItem(
            position: Int
    ): FormSummaryDAO = if (position < availableForms.size) {
        availableForms[position]
    } else {
        notAvailableForms[position - availableForms.size]
    }

    /**
     * Replaces both lists and redraws every row; the adapter holds its own copies, so later
     * changes to the passed lists are not seen.
     */
    fun setItems(
            availableForms: List<FormSummaryDAO>,
            notAvailableForms: List<FormSummaryDAO>
    ) {
        this.availableForms.clear()
        this.notAvailableForms.clear()

        this.availableForms.addAll(availableForms)
        this.notAvailableForms.addAll(notAvailableForms)

        notifyDataSetChanged()
    }

    fun setItemClickListener(listener: FormItemClickListener) {
        formClickListener = listener
    }

    inner class ViewHolder(val view: View) : BaseViewHolder(view) {

        private val imgArrow: ImageView = view.findViewById(R.id.imgArrow)
        /**
         * Captured before any bind changes the colour, so recycled rows can restore the layout's
         * original title colour.
         */
        private val defaultNameColors = txtName.textColors

        override fun bind(form: FormSummaryDAO) {
            txtName.text = form.title
            txtID.text = "ID: ${form.serverID}"
            imgArrow.setImageResource(R.drawable.ic_arrow_forward_24px)
            txtName.setTextColor(defaultNameColors)
            txtDot.visibility = View.GONE
            txtCompleted.visibility = View.GONE

            val index = completedForms.indices.firstOrNull { form.serverID == completedForms[it].second }

            val isCompleted = index != null

            if (isCompleted) {
                txtName.setTextColor(ContextCompat.getColor(mContext, R.color.subtitle_dark))
                txtDot.visibility = View.VISIBLE
                txtCompleted.visibility = View.VISIBLE
                imgArrow.setImageResource(R.drawable.ic_check_circle_green_24px)
            }

            // The click reports whether the form was completed at bind time, not at the moment of
            // the click.
            formClickListener?.let { listener ->
                view.setOnClickListener {
                    listener.onAvailableFormClick(form, isCompleted)
                }
            }
        }
    }

    /**
     * Holder for disabled rows and base for ViewHolder; it fills only title and ID and adds no
     * click handling.
     */
    open inner class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtName: TextView = view.findViewById(R.id.txtName)
        val txtID: TextView = view.findViewById(R.id.txtFormID)
        val txtDot: TextView = view.findViewById(R.id.txtDot)
        val txtCompleted: TextView = view.findViewById(R.id.txtCompleted)

        open fun bind(form: FormSummaryDAO) {
            txtName.text = form.title
            txtID.text = "ID: ${form.serverID}"
        }
    }

    /**
     * Called only from available rows, with the completion flag that was computed when the row was
     * bound.
     */
    interface FormItemClickListener {
        fun onAvailableFormClick(form: FormSummaryDAO, isCompleted: Boolean)
    }
}
