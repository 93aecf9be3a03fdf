/*
 * Tints bitmaps by adding a color's RGB channels to every pixel, builds oval drawables, and maps
 * between image content URIs and file paths plus orientation through MediaStore.
 * getImageProperties tries three lookups in a fixed order: a document-id query against the
 * external images table, a CursorLoader query on the URI itself, then a direct ContentResolver
 * query on the URI. The first lookup that returns without throwing supplies the result, and only
 * when all three throw does it raise ImagePropertiesException. getImageContentUri goes the other
 * way, from a file path back to an external-images content URI.
 */
package com.obvobex.info.androidtracker.utils

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.loader.content.CursorLoader
import com.obvobex.info.androidtracker.models.ImageProps

object ImageUtils {
    private const val MAX_DIMENSION_SIZE = 720
    private const val MAX_IMAGE_SIZE = 1048576

    /**
     * Adds each channel of color to the matching channel of every pixel, clamps each at 255, and
     * keeps the pixel's own alpha, so the color's alpha byte is ignored. For example, pixel
     * 0xFF804020 with color 0x00A01010 gives red 0x120 clamped to 0xFF, green 0x50 and blue 0x30,
     * so the result is 0xFFFF5030. The result is a new bitmap of the same size and config. If
     * getPixels throws, inPixels stays all zero and every output pixel is transparent with the
     * color's RGB.
     */
    fun applyColorFilter(srcBitmap: Bitmap, color: Int): Bitmap {
        val inPixels = IntArray(srcBitmap.width * srcBitmap.height)
        val outPixels = IntArray(srcBitmap.width * srcBitmap.height)
        try {
            srcBitmap.getPixels(inPixels, 0, srcBitmap.width, 0, 0, srcBitmap.width, srcBitmap.height)
        } catch (ex: IllegalArgumentException) {
        } catch (ex: ArrayIndexOutOfBoundsException) {
        }

        val redOffset = (color shr 16) and 0xFF
        val greenOffset = (color shr 8) and 0xFF
        val blueOffset = color and 0xFF

        var index = 0
        // The loop runs once per pixel over the flat array, in the row-major order that getPixels
        // filled it.
        for (row in 0 until srcBitmap.width * srcBitmap.height) {
            var alpha = (inPixels[index] shr 24) and 0xFF
            var red = (inPixels[index] shr 16) and 0xFF
            var green = (inPixels[index] shr 8) and 0xFF
            var blue = inPixels[index] and 0xFF
            red += redOffset
            green += greenOffset
            blue += blueOffset
            // Clamping before shifting stops a sum above 255 from carrying into the next channel's
            // bits.
            alpha = alpha shl 24
            red = Math.min(255, red) shl 16
            green = Math.min(255, green) shl 8
            blue = Math.min(255, blue)
            outPixels[index++] = alpha or red or green or blue
        }
        return Bitmap.createBitmap(
            outPixels, srcBitmap.width, srcBitmap.height,
            srcBitmap.config
        )
    }

    /**
     * The intrinsic sizes give the oval its size when no bounds are set, and unequal width and
     * height give an ellipse.
     */
    fun drawCircle(width: Int, height: Int, color: Int): ShapeDrawable {
        val drawable = ShapeDrawable(OvalShape())
        drawable.intrinsicHeight = height
        drawable.intrinsicWidth = width
        drawable.paint.color = color
        return drawable
    }

    @SuppressLint("Range")
    @Throws(ImageProps.ImagePropertiesException::class)
    fun getImageProperties(context: Context, contentURI: Uri): ImageProps {
        // A lookup that returns normally ends the chain even if its path is empty or null, so only
        // thrown failures move on to the next lookup.
        return try {
            getRealPathFromURI_API19(context, contentURI)
        } catch (err: Exception) {
            try {
                getRealPathFromURI_API11to18(context, contentURI)
            } catch (err2: Exception) {
                try {
                    getRealPathFromURI_BelowAPI11(context, contentURI)
                } catch (err3: Exception) {
                    throw ImageProps.ImagePropertiesException("Could not get image properties.")
                }
            }
        } catch(err: NoClassDefFoundError) {
            // NoClassDefFoundError is an Error, not an Exception, so the first catch misses it;
            // this branch goes straight to the second and third lookups.
            try {
                getRealPathFromURI_API11to18(context, contentURI)
            } catch (err2: Exception) {
                try {
                    getRealPathFromURI_BelowAPI11(context, contentURI)
                } catch (err3: Exception) {
                    throw ImageProps.ImagePropertiesException("Could not get image properties.")
                }
            }
        }
    }

    // Get image real path and orientation.
    @SuppressLint("Range")
    private fun getRealPathFromURI_API19(context: Context, uri: Uri): ImageProps {
        // getDocumentId throws for a URI that is not a document URI, and split(":")[1] throws when
        // the id has no colon; either failure sends getImageProperties on to the next lookup. An
        // id such as "image:42" yields "42".
        val wholeID = DocumentsContract.getDocumentId(uri)

        // Split at colon, use second item in the array
        val id = wholeID.split(":")[1]

        val column = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION)

        // where id is equal to
        val sel = MediaStore.Images.Media._ID + "=?"

        val cursor: Cursor? = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            column, sel, arrayOf(id), null
        )

        // With a null cursor or no matching row, the method returns an empty path and orientation
        // 0 rather than throwing.
        var filePath = ""
        var orientation = 0
        if (cursor != null) {
            try {
                val columnIndex: Int = cursor.getColumnIndex(column[0])

                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex)
                    orientation = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))
                }
            } finally {
                cursor.close()
            }
        }

        return ImageProps(filePath, orientation, uri.toString())
    }

    @Suppress("DEPRECATION")
    @SuppressLint("Range")
    private fun getRealPathFromURI_API11to18(context: Context, contentUri: Uri): ImageProps {
        val projection = arrayOf(
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION
        )
        // Called directly like this, loadInBackground runs the query on the calling thread and
        // does not start a background load.
        val loader = CursorLoader(context, contentUri, projection, null, null, null)
        val cursor = loader.loadInBackground()
        var path: String? = null
        var orientation = 0
        cursor?.use {
            // The result of moveToFirst is not checked, so an empty cursor makes getString throw
            // and passes control to the next lookup. A null cursor leaves path null and
            // orientation 0.
            it.moveToFirst()
            path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
            orientation = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))
        }
        return ImageProps(path, orientation, contentUri.toString())
    }

    @SuppressLint("Range")
    private fun getRealPathFromURI_BelowAPI11(context: Context, contentUri: Uri): ImageProps {
        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.ImageColumns.ORIENTATION
        )
        // This is the same query as the CursorLoader variant, issued straight to the
        // ContentResolver.
        val cursor = context.contentResolver.query(contentUri, projection, null, null, null)
        var path: String? = null
        var orientation = 0
        cursor?.use {
            it.moveToFirst()
            path = it.getString(it.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            orientation = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))
        }
        return ImageProps(path, orientation, contentUri.toString())
    }

    // Get the media store content URI of an image from its file path.
    @SuppressLint("Range")
    fun getImageContentUri(context: Context, filePath: String): Uri? {
        // The DATA column must equal filePath exactly, and only the first matching row's _ID is
        // used.
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ",
            arrayOf(filePath), null
        )
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The cursor is closed on both paths before returning, and null is returned when
                // there is no cursor or no match.
                val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID))
                cursor.close()
                return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)
            }
            cursor.close()
        }
        return null
    }

}
