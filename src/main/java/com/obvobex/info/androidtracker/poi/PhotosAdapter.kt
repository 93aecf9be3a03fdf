/*
 * Shows POI images as thumbnail cells, optionally capped at showMaxCount and followed by one
 * "more" button cell when moreEnabled is set. getItemCount and getItemViewType together decide
 * whether the last position is the button. onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder loads each image with Picasso and sends clicks to the optional callbacks. The
 * list starts empty until setData fills it.
 */
package com.obvobex.info.androidtracker.poi

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.PoiImage
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation
import org.jetbrains.anko.dip

class PhotosAdapter(
        val context: Context,
        private val showMaxCount: Int?,
        private val callbacks: PhotosAdapterCallbacks? = null,
        private val moreEnabled: Boolean = true,
        private val viewId: Int = R.layout.photo_small_item
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface PhotosAdapterCallbacks {
        fun imageClicked(image: PoiImage)
        fun moreClicked(images: List<PoiImage>)
    }

    private val images = mutableListOf<PoiImage>()

    /**
     * View type 1 marks the button cell, which is always the last position when moreEnabled is
     * set; with 2 images plus the button, positions 0 and 1 are images and 2 is the button.
     */
    override fun getItemViewType(position: Int): Int =
            if (moreEnabled && position == getItemCount() - 1) 1
            else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder =
                if (viewType == 0) {
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(viewId, parent, false)

                    ImageViewHolder(view)
                } else {
                    val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                    val view = inflater.inflate(R.layout.more_photos_button_layout, parent, false)

                    ButtonViewHolder(view)
                }

        return holder
    }

    /**
     * Inside this adapter, ImageViewHolder resolves to the inner class below. Listeners are set
     * again on every bind, so a recycled holder does not keep the click of the image it showed
     * before.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ImageViewHolder) {
            val image = images[position]
            val requestCreator = Picasso.get().load(image.uri)
                    .fit()
                    .centerCrop()
                    .transform(RoundedCornersTransformation(context.dip(8), 0))
            requestCreator.into(viewHolder.imageView)
            viewHolder.imageView.setOnClickListener {
                callbacks?.imageClicked(image)
            }
        } else if (viewHolder is ButtonViewHolder) {
            viewHolder.buttonView.setOnClickListener {
                // Passes the full list, including images hidden by showMaxCount.
                callbacks?.moreClicked(images)
            }
        }
    }

    /**
     * A null or non-positive showMaxCount shows every image. For example, showMaxCount 3 with 5
     * images and moreEnabled gives 3 + 1 = 4 items, and with 2 images it gives 3. With no images
     * and moreEnabled, only the button shows.
     */
    override fun getItemCount(): Int {
        return if (showMaxCount == null || showMaxCount <= 0) {
            images.size + if (moreEnabled) 1 else 0
        } else {
            images.take(showMaxCount).size + if (moreEnabled) 1 else 0
        }
    }

    fun setData(images: List<PoiImage>) {
        this.images.clear()
        this.images.addAll(images)
        notifyDataSetChanged()
    }

    inner class ImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView = itemView.findViewById<ImageView>(R.id.poiImage)!!
    }

    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val buttonView = itemView.findViewById<LinearLayout>(R.id.more_photos_button)!!
    }
}
