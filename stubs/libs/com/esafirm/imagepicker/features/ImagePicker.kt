/*
 * Stand-in for the esafirm image picker (com.github.esafirm.android-image-picker), which is not served. Its own
 * picker screens are left to the system: a pick asks for images with ACTION_GET_CONTENT, a camera-only pick asks
 * the camera app (ACTION_IMAGE_CAPTURE) to write into a file under the app's files dir, handed over through the
 * app's FileProvider (authority <package>.fileprovider). getImages copies the picked images into files there, so
 * each Image has a real file path.
 */
package com.esafirm.imagepicker.features

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.esafirm.imagepicker.features.cameraonly.CameraOnlyConfig
import com.esafirm.imagepicker.model.Image
import java.io.File

private const val RC_IMAGE_PICKER = 2000

fun createImagePickerIntent(context: Context, config: CameraOnlyConfig): Intent {
    val file = ImagePicker.newImageFile(context)
    ImagePicker.pendingCapture = file
    val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
    return Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
}

object ImagePicker {
    internal var appContext: Context? = null
    internal var pendingCapture: File? = null

    fun create(fragment: Fragment) = Builder(fragment)

    class Builder internal constructor(private val fragment: Fragment) {
        /** The real picker's screens take this theme; the system picker has its own. */
        fun theme(theme: Int) = this

        fun start() {
            val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
            appContext = fragment.requireContext().applicationContext
            fragment.startActivityForResult(intent, RC_IMAGE_PICKER)
        }
    }

    fun shouldHandle(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        requestCode == RC_IMAGE_PICKER && resultCode == Activity.RESULT_OK && data != null

    /** The images of a pick result, or the photo of the last camera capture; empty when there is none. */
    fun getImages(data: Intent?): List<Image> {
        val uris = ArrayList<Uri>()
        val clip = data?.clipData
        if (clip != null) (0 until clip.itemCount).mapTo(uris) { clip.getItemAt(it).uri }
        else data?.data?.let { uris.add(it) }
        val context = appContext
        if (uris.isNotEmpty() && context != null) {
            return uris.map { uri ->
                val file = newImageFile(context)
                context.contentResolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
                file.toImage()
            }
        }
        val capture = pendingCapture?.takeIf { it.length() > 0 } ?: return emptyList()
        pendingCapture = null
        return listOf(capture.toImage())
    }

    internal fun newImageFile(context: Context): File {
        appContext = context.applicationContext
        val dir = File(context.filesDir, "images").apply { mkdirs() }
        return File(dir, "IMG_${System.currentTimeMillis()}_${dir.list()?.size ?: 0}.jpg")
    }

    private fun File.toImage() = Image(name, absolutePath, Uri.fromFile(this))
}
