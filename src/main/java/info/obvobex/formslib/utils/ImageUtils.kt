package info.obvobex.formslib.utils

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

/** Photos are scaled down (by powers of two) until their longer side is at most this. */
private const val MAX_DIMENSION = 1280

object ImageUtils {
    /**
     * The file behind uri: its path for a file uri, else the MediaStore DATA column; null when unknown.
     */
    fun getRealPathFromUri(context: Context, uri: Uri): String? {
        if (uri.scheme == ContentResolver.SCHEME_FILE) return uri.path
        return context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }
}

/**
 * Reads the photo from path when that file exists, else from uri. Throws IOException when it cannot be opened.
 */
@Throws(IOException::class)
fun getScaledBitmapFromUri(context: Context, uri: Uri, path: String? = null): Bitmap? {
    val file = path?.let { File(it) }?.takeIf { it.isFile }
    val open: () -> InputStream? = { if (file != null) FileInputStream(file) else context.contentResolver.openInputStream(uri) }
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    (open() ?: return null).use { BitmapFactory.decodeStream(it, null, bounds) }
    var sampleSize = 1
    while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > MAX_DIMENSION) sampleSize *= 2
    return open()?.use {
        BitmapFactory.decodeStream(it, null, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }
}

/**
 * The photo as a Base64 JPEG (no line breaks), the form the server takes photos in; null when it cannot be read.
 */
fun getEncodedBitmap(context: Context, uri: Uri, path: String?): String? {
    val bitmap = try {
        getScaledBitmapFromUri(context, uri, path)
    } catch (e: IOException) {
        null
    } ?: return null
    val bytes = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, bytes)
    return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
}

/**
 * Stores bitmap as a PNG in the device's pictures; returns its content uri, or null when it could not be stored.
 */
fun storeBitmapInGallery(context: Context, bitmap: Bitmap): Uri? {
    val values = ContentValues().apply {
        put(MediaStore.Images.Media.DISPLAY_NAME, "signature_${System.currentTimeMillis()}.png")
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return null
    val written = resolver.openOutputStream(uri)?.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } == true
    if (!written) {
        resolver.delete(uri, null, null)
        return null
    }
    return uri
}

/** Removes an image stored by storeBitmapInGallery; a null uri does nothing. */
fun deleteBitmap(context: Context, uri: Uri?) {
    if (uri != null) context.contentResolver.delete(uri, null, null)
}
