/*
 * Feeds a grid of colour swatches. Each cell draws a 30dp circle in its colour, and a check mark
 * shows only on cells whose colour equals the current selection; setSelected changes that
 * selection and then redraws the grid.
 */
package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.utils.ImageUtils

import org.jetbrains.anko.dip

class ColorPickerAdapter(
        private val context: Context,
        private val colors: IntArray,
        selectedColor: String?
) : BaseAdapter() {
    /**
     * With no hex string the first colour is selected, so colors must not be empty; a string that
     * Color.parseColor cannot read throws IllegalArgumentException.
     */
    var selectedColor = if (selectedColor == null) colors[0] else Color.parseColor(selectedColor)
        private set

    override fun getCount(): Int = colors.size

    override fun getItem(position: Int): Any {
        return colors[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
                .inflate(R.layout.color_grid_item, parent, false)
        val imgStatus = view.findViewById<ImageView>(R.id.imgStatus)

        val dp = context.dip(30)

        imgStatus.setImageDrawable(ImageUtils.drawCircle(dp, dp, colors[position]))

        // Compares colour ints, so duplicate colours in the array all show the check at once.
        view.findViewById<View>(R.id.check).visibility = if (selectedColor != colors[position]) View.GONE else View.VISIBLE

        return view
    }

    fun setSelected(position: Int) {
        selectedColor = colors[position]
        notifyDataSetChanged()
    }
}
