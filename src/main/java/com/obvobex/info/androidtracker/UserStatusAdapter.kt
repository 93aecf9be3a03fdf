/*
 * Shows user statuses as checkable rows, with each row's color as a tint on its compound drawable
 * and an overlay view over disabled rows. Setting data sorts the list, diffs it against the
 * previous one and dispatches the changes. selectedId marks the checked row, and tapping an
 * enabled row moves the check and passes the status to onStatusSelected.
 */
package com.obvobex.info.androidtracker

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView

import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.obvobex.info.androidtracker.models.UserStatus

import info.obvobex.lib.jobs.parseColor

class UserStatusAdapter(
        val onStatusSelected: (UserStatus) -> Unit
) : RecyclerView.Adapter<UserStatusAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val status = view.findViewById<CheckedTextView>(R.id.user_status_item)
        val disabled = view.findViewById<View>(R.id.user_status_disabled)
    }

    /**
     * Compared with each item's serverId while binding; null leaves every row unchecked.
     */
    var selectedId: Long? = null

    var data: List<UserStatusListItem>? = null
        set(value) {
            // sortedBy is stable, so the second sort puts enabled rows first and keeps names
            // alphabetical within each group: B(disabled), A, C becomes A, C, B.
            val listToSet = (value?.sortedBy { it.name }?.sortedBy { !it.enabled }) ?: emptyList()

            // The diff is taken against the old field before it is replaced, and the field holds
            // the new list before dispatch so the adapter callbacks read the new data.
            val diffResult = DiffUtil.calculateDiff(DiffCallback(field ?: emptyList(), listToSet))
            field = listToSet

            diffResult.dispatchUpdatesTo(this)
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.user_status_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = data?.size ?: 0

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data!![position]
        holder.status.text = item.name
        TextViewCompat.setCompoundDrawableTintList(
            holder.status,
            ColorStateList.valueOf(item.color.parseColor(holder.itemView.context))
        )
        holder.status.isChecked = (selectedId == item.serverId)
        holder.disabled.visibility = if (item.enabled) View.GONE else View.VISIBLE
        if (item.enabled) {
            holder.status.setOnClickListener {
                selectedId = item.serverId
                // Rebinds every row so that the previously checked row is cleared.
                notifyDataSetChanged()
                onStatusSelected(item.toUserStatusWithoutPois())
            }
        } else {
            // Rows are recycled, so a listener left over from an enabled row has to be removed
            // here.
            holder.status.setOnClickListener(null)
        }
    }
}
