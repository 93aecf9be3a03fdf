/*
 * Compares two UserStatusListItem lists for DiffUtil, pairing rows by serverId and flagging a
 * change when name, color or enabled differs.
 */
package com.obvobex.info.androidtracker

import androidx.recyclerview.widget.DiffUtil

class DiffCallback(private val oldList: List<UserStatusListItem>,
                   private val newList: List<UserStatusListItem>) : DiffUtil.Callback() {

    override fun getOldListSize(): Int = oldList.size

    override fun getNewListSize(): Int = newList.size

    /**
     * Rows with equal serverId count as the same item, so DiffUtil can move them rather than
     * remove and reinsert.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].serverId == newList[newItemPosition].serverId

    /**
     * Only these three fields decide whether a paired row must be redrawn.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].name == newList[newItemPosition].name &&
                    oldList[oldItemPosition].color == newList[newItemPosition].color &&
                    oldList[oldItemPosition].enabled == newList[newItemPosition].enabled
}
