/*
 * Holds one image row's picture and delete button; both lookups use !!, so a layout missing either
 * id throws when the holder is created.
 */
package com.obvobex.info.androidtracker.poi

import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.R

class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val imageView: ImageView = itemView.findViewById<ImageView>(R.id.poiImage)!!
    val deleteView: View = itemView.findViewById<ImageButton>(R.id.poiImageDelete)!!
}
