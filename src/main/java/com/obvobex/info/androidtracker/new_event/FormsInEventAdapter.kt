/*
 * Feeds a RecyclerView with one row per form of an event: completed forms first, sorted by title,
 * then a capped list of forms still to fill in, required ones before optional ones. Each of the
 * three setters stores its input and recomputes the capped list from the full available list. It
 * then rebuilds the rows and refreshes the whole list. Rows for incomplete forms pass their form
 * summary to the registered click listener, while completed rows drop any click handler. The
 * stored required id list sets both the cap and the "required" label on each row.
 */
package com.obvobex.info.androidtracker.new_event

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.R
import info.obvobex.formslib.models.FormSummaryDAO

class FormsInEventAdapter constructor(val context: Context) : RecyclerView.Adapter<FormsInEventAdapter.ViewHolder>() {

    companion object {
        private const val MAX_AVAILABLE_ITEMS = 3
    }

    /**
     * Stays null until a listener is registered, so clicks before that do nothing.
     */
    private var incompleteFormClickListener: IncompleteFormClickListener? = null

    /**
     * The rows actually bound; rebuilt by setUpFormItems from completedForms and
     * availableFormSummaries.
     */
    private val forms = ArrayList<FormItem>()
    private val completedForms = ArrayList<CompletedFormItem>()
    /**
     * The capped, sorted subset of allAvailableForms shown as incomplete rows.
     */
    private val availableFormSummaries = ArrayList<FormSummaryDAO>()
    /**
     * The uncapped list from the last setAvailableForms call, kept so the cap can be recomputed
     * when completed or required forms change.
     */
    private val allAvailableForms = ArrayList<FormSummaryDAO>()

    private var requiredFormsIds: List<Int> = emptyList()

    fun setIncompleteFormClickListener(listener: IncompleteFormClickListener) {
        incompleteFormClickListener = listener
    }

    /**
     * Limits the active forms list to max 3 items, except in the case where there are more than 3 required
     */
    fun setAvailableForms(availableForms: List<FormSummaryDAO>){
        allAvailableForms.clear()
        allAvailableForms.addAll(availableForms)
        limitAvailableForms(allAvailableForms, requiredFormsIds)
        setUpFormItems()
        notifyDataSetChanged()
    }

    /**
     * Limits the active forms list to max 3 items, except in the case where there are more than 3 required
     */
    private fun limitAvailableForms(availableForms: List<FormSummaryDAO>, requiredFormIds: List<Int>) {
        availableFormSummaries.clear()
        // Completed forms use up slots. For example, 5 required ids and 2 completed forms give
        // max(3, 5) - 2 = 3 slots.
        val maxSize = maxOf(MAX_AVAILABLE_ITEMS, requiredFormIds.size) - completedForms.size

        // With 0 required ids and 4 completed forms the result is -1, which becomes 0, so no
        // incomplete rows are shown.
        val slots = (maxSize).coerceAtLeast(0)

        if (slots > 0) {
            // Drops any available form whose serverID matches a completed form, so a form never
            // shows as both done and pending.
            val filteredAvailableForms = availableForms.filter {formSummary ->
                completedForms.none { completedFormItem ->
                    formSummary.serverID == completedFormItem.serverId
                }
            }
            // Required ids are Ints, so the Long serverID is narrowed before the lookup.
            val partition = filteredAvailableForms.partition { formSummary -> requiredFormIds.contains(formSummary.serverID.toInt()) }
            val requiredForms = partition.first
            val optionalForms = partition.second

            // Required forms are all kept even if they outnumber the slots, and optional forms
            // only fill what is left. For example, 3 slots and 1 required form let 2 optional
            // forms through.
            val formsToAdd = if (requiredForms.size < slots) {
                optionalForms.take(slots - requiredForms.size)
            } else {
                emptyList()
            }

            // Required rows come before optional ones, and each group is sorted by title
            // separately.
            availableFormSummaries.addAll(requiredForms.sortedBy { it.title })
            availableFormSummaries.addAll(formsToAdd.sortedBy { it.title })
        }
    }

    fun setCompletedForms(completedForms: ArrayList<NewEventViewModel.CompletedForm>) {
        this.completedForms.clear()
        this.completedForms.addAll(completedForms.map { CompletedFormItem(it.formId, it.title) })
        // The full list is used because limitAvailableForms clears availableFormSummaries before
        // it reads its input.
        val availableForms = ArrayList(allAvailableForms)
        limitAvailableForms(availableForms, requiredFormsIds)
        setUpFormItems()
        notifyDataSetChanged()
    }

    private fun setUpFormItems() {
        forms.clear()
        forms.addAll(completedForms.sortedBy {
            it.title
        }.map {
            // Completed rows carry no form summary, so onBindViewHolder attaches no click handler
            // to them.
            FormItem(it.title, true, requiredFormsIds.contains(it.serverId.toInt()))
        })
        forms.addAll(availableFormSummaries.map { FormItem(it.title, false, requiredFormsIds.contains(it.serverID.toInt()), it) })
    }

    override fun getItemCount(): Int {
        return forms.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.completed_form, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = forms[position]
        holder.txtTitle.text = item.title
        holder.txtRequired.visibility = if (item.required) View.VISIBLE else View.GONE
        if (item.completed) {
            holder.imgIcon.setImageResource(R.drawable.ic_check_black_24dp)
            val checkColor = ContextCompat.getColor(context, R.color.theme_blue)
            holder.imgIcon.imageTintList = ColorStateList.valueOf(checkColor)
            // Holders are recycled, so this clears a handler left over from an incomplete row
            // bound earlier.
            holder.itemView.setOnClickListener(null)
        } else {
            holder.imgIcon.setImageResource(R.drawable.ic_chevron_right_black_24dp)
            val checkColor = ContextCompat.getColor(context, R.color.gray_text_5)
            holder.imgIcon.imageTintList = ColorStateList.valueOf(checkColor)
            if (item.form != null) {
                holder.itemView.setOnClickListener {
                    incompleteFormClickListener?.onIncompleteFormClicked(item.form)
                }
            }
        }
    }

    interface IncompleteFormClickListener {
        fun onIncompleteFormClicked(formItem: FormSummaryDAO)
    }

    fun setRequiredFormIds(formIds: List<Int>?) {
        // Null is treated as no required forms, which marks no row as required and keeps the cap
        // at 3.
        this.requiredFormsIds = formIds ?: emptyList()

        // All forms last given to setAvailableForms are considered again here.
        val availableForms = ArrayList(allAvailableForms)

        limitAvailableForms(availableForms, requiredFormsIds)
        setUpFormItems()
        notifyDataSetChanged()
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtTitle: TextView = itemView.findViewById(R.id.txtFormName)
        val imgIcon: AppCompatImageView = itemView.findViewById(R.id.imgIcon)
        val txtRequired: TextView = itemView.findViewById(R.id.txtRequired)
    }

    /**
     * form is set only for incomplete rows, and it is the value handed to the click listener.
     */
    class FormItem(val title: String, val completed: Boolean, val required: Boolean, val form: FormSummaryDAO? = null)
    class CompletedFormItem(val serverId: Long, val title: String)
}
