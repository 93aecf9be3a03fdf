/*
 * Shows one photo for a poi name passed in the intent. The image comes either from a URI string or
 * from a path, set by the two companion factory methods. Picasso loads it fitted and centred into
 * the ImageView, and a shared callback hides the progress bar and, on failure, shows the error
 * text. When neither extra is present, the error text shows at once with no load attempted. The
 * toolbar's home button acts as back.
 */
package com.obvobex.info.androidtracker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import java.io.File

class PhotoActivity : AppCompatActivity() {

    companion object {

        private const val POI_NAME = "poi_name"
        private const val PHOTO_PATH = "photo_path"
        private const val PHOTO_URI = "photo_uri"

        /**
         * Sets only the path extra. The path may be a file path or a "content:" string, and
         * onCreate tells the two apart.
         */
        fun intent(context: Context, poiName: String?, photoPath: String): Intent {
            return Intent(context, PhotoActivity::class.java)
                .putExtra(POI_NAME, poiName)
                .putExtra(PHOTO_PATH, photoPath)
        }

        /**
         * Sets only the URI extra, which onCreate prefers over a path when both are present.
         */
        fun uriIntent(context: Context, poiName: String?, uri: String): Intent {
            return Intent(context, PhotoActivity::class.java)
                .putExtra(POI_NAME, poiName)
                .putExtra(PHOTO_URI, uri)
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo)
        val poiName = intent.extras?.getString(POI_NAME)
        val photoPath = intent.extras?.getString(PHOTO_PATH)
        val photoUri = intent.extras?.getString(PHOTO_URI)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.title = "${getString(R.string.photo_at)} $poiName"
        supportActionBar?.setHomeButtonEnabled(true)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // With neither source present there is nothing to load, so the progress bar is replaced by
        // the error message straight away.
        when {
            photoPath == null && photoUri == null -> {
                findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                findViewById<TextView>(R.id.txtPhotoErrorMessage).visibility = View.VISIBLE
            }
            else -> {
                // A single callback serves all three load branches. Both outcomes hide the
                // progress bar, and only an error also shows the message.
                val pic = object : Callback {
                    override fun onSuccess() {
                        findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                    }

                    override fun onError(e: Exception) {
                        findViewById<ProgressBar>(R.id.progressBar2).visibility = View.GONE
                        findViewById<TextView>(R.id.txtPhotoErrorMessage).visibility = View.VISIBLE
                    }
                }
                // The URI string is handed to Picasso as given, and this branch wins if an intent
                // carries both extras.
                if (photoUri != null) {
                    Picasso.get()
                        .load(photoUri)
                        .fit()
                        .centerInside()
                        .into(findViewById<ImageView>(R.id.imgPhoto), pic)
                } else if (photoPath != null) {
                    // A path starting with "content:" is parsed as a Uri so Picasso resolves it
                    // through the content system. Anything else, such as "/storage/photo.jpg", is
                    // loaded as a plain File.
                    if (photoPath.startsWith("content:")) {
                        Picasso.get()
                            .load(Uri.parse(photoPath))
                            .fit()
                            .centerInside()
                            .into(findViewById<ImageView>(R.id.imgPhoto), pic)
                    } else {
                        Picasso.get()
                            .load(File(photoPath))
                            .fit()
                            .centerInside()
                            .into(findViewById<ImageView>(R.id.imgPhoto), pic)
                    }
                }
            }
        }
    }

    /**
     * Returning true makes the menu_photo items visible in the toolbar.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_photo, menu)
        return true
    }

    /**
     * The home (up) arrow behaves like the back button, returning to whichever screen launched
     * this one.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }
}
