package com.obvobex.info.androidtracker.poi

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.jetbrains.anko.dip

class GridAutoFitLayoutManager(context: Context, desiredColumnWidth: Int = 0) : GridLayoutManager(context, 1) {
    // Falls back to the default width when no column width is given
    private val defaultColumnWidth = context.dip(48)
    private val columnWidth = if (desiredColumnWidth <= 0) defaultColumnWidth else desiredColumnWidth

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        // Width and height are zero before the first measure, so the span count stays at 1 from
        // the constructor until real sizes exist.
        if (columnWidth > 0 && width > 0 && height > 0) {
            val totalSpace: Int // Depending on the layout orientation, we'll need the total width or height as the totalSpace
            val paddingSpace: Int
            if (orientation == VERTICAL) {
                totalSpace = width - paddingRight
                paddingSpace = paddingLeft
            } else {
                totalSpace = height - paddingTop
                paddingSpace = paddingBottom
            }

            // Both paddings are removed. For example, a width of 1080 with no padding and 360px
            // columns gives 3 spans, and a view narrower than one column still gets 1.
            val spanCount = ((totalSpace - paddingSpace) / columnWidth).coerceAtLeast(1) // Calculate your span count according to your desired column width
            setSpanCount(spanCount)
        }
        super.onLayoutChildren(recycler, state)
    }
}
