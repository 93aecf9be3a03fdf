/*
 * Shows a POI's images in a RecyclerView, with a delete button only on images whose localId is 0.
 * Deleting removes the image from the adapter's own list, animates the removal and then reports it
 * to imageRemovedListener. setData replaces the list with a copy of a set.
 */
package com.obvobex.info.androidtracker.poi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.PoiImage

/**
 * Adapter binding a POI's images to a RecyclerView list.
 */
class PoiImagesAdapter(
        val context: Context,
        var images: MutableList<PoiImage> = mutableListOf(),
        var imageRemovedListener: (image: PoiImage) -> Unit = {}
        ) : RecyclerView.Adapter<ImageViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImageViewHolder {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.poi_image, parent, false)

        return ImageViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ImageViewHolder, position: Int) {
        val image = images[position]
        val requestCreator = Picasso.get().load(image.uri)
        requestCreator.into(viewHolder.imageView)
        // Only images without a local id can be deleted
        viewHolder.deleteView.visibility = if (image.localId == 0L) View.VISIBLE else View.GONE
        // The index is looked up at click time because earlier removals shift positions. A second
        // tap on an image that is already removed finds -1 and is only logged.
        viewHolder.deleteView.setOnClickListener {
            val index = images.indexOf(image)
            if (index >= 0) {
                images.remove(image)
                notifyItemRemoved(index)
                imageRemovedListener(image)
            } else {
                Log.w("Image already removed, skipping... $image")
            }
        }
    }

    override fun getItemCount(): Int = images.size

    // Row order follows the set's iteration order.
    fun setData(images: Set<PoiImage>) {
        this.images = images.toMutableList()
        Log.v("Showing images ${this.images}")
        notifyDataSetChanged()
    }
}
