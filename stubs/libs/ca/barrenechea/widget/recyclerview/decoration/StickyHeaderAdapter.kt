/*
 * Stand-in for ca.barrenechea.header-decor, which is not served: what an adapter gives a sticky header
 * decoration (a header id per position, and header view holders).
 */
package ca.barrenechea.widget.recyclerview.decoration

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface StickyHeaderAdapter<T : RecyclerView.ViewHolder> {
    fun getHeaderId(position: Int): Long
    fun onCreateHeaderViewHolder(parent: ViewGroup): T
    fun onBindHeaderViewHolder(viewholder: T, position: Int)
}
