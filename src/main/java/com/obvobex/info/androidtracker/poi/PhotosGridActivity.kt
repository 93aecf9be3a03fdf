/*
 * Shows a full-screen grid of a POI's photos, opened through the companion intent() with a name
 * and an image list passed as extras. onCreate reads those extras, titles the toolbar and fills a
 * PhotosAdapter laid out by GridAutoFitLayoutManager. Tapping a photo opens PhotoActivity with
 * that photo's URI.
 */
package com.obvobex.info.androidtracker.poi

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.obvobex.info.androidtracker.PhotoActivity
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.PoiImage
import org.jetbrains.anko.dip

class PhotosGridActivity : AppCompatActivity(), PhotosAdapter.PhotosAdapterCallbacks {
    /**
     * There is no limit and no "more" button, so every image is shown and moreClicked is never
     * triggered.
     */
    private val adapter = PhotosAdapter(this, null, this, false, R.layout.photo_small_item_flexible)

    private var poiName: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_photos_grid)

        poiName = intent.extras?.getString(EXTRA_POI_NAME)
        val images = intent.getParcelableArrayListExtra<PoiImage>(EXTRA_POI_IMAGES)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        if (poiName != null) {
            supportActionBar?.title = poiName
            supportActionBar?.subtitle = getString(R.string.photos)
        } else {
            supportActionBar?.title = getString(R.string.photos)
        }


        // Without the images extra, neither a layout manager nor an adapter is attached, so the
        // list stays empty.
        if (images != null) {
            adapter.setData(images)
            // With a column width of 120dp, a list 360dp wide with no padding gets 3 columns.
            findViewById<RecyclerView>(R.id.photos_recyclerview).layoutManager = GridAutoFitLayoutManager(this, dip(120))
            findViewById<RecyclerView>(R.id.photos_recyclerview).adapter = adapter
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun imageClicked(image: PoiImage) {
        // Show full size photo
        startActivity(PhotoActivity.uriIntent(this, poiName, image.uri))
    }

    override fun moreClicked(images: List<PoiImage>) {
        // Nothing, not enabled for this class
    }

    companion object {
        private const val EXTRA_POI_NAME = "extra_poi_name"
        private const val EXTRA_POI_IMAGES = "extra_poi_images"

        /**
         * The extra keys are private, so callers build the Intent here. The list is copied into an
         * ArrayList because putParcelableArrayListExtra requires one.
         */
        fun intent(context: Context, poiName: String?, images: List<PoiImage>) =
                Intent(context, PhotosGridActivity::class.java)
                        .putExtra(EXTRA_POI_NAME, poiName)
                        .putParcelableArrayListExtra(EXTRA_POI_IMAGES, ArrayList(images))
    }
}
