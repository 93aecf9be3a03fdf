/*
 * Stand-in for the picked image of the esafirm image picker (com.github.esafirm.android-image-picker), which is
 * not served: its file name, file path and uri.
 */
package com.esafirm.imagepicker.model

import android.net.Uri

class Image(val name: String, val path: String, val uri: Uri)
