/*
 * Gson-mapped photo metadata: whether the photo came from the gallery and when it was taken.
 */
package com.obvobex.info.androidtracker.db

import com.google.gson.annotations.SerializedName

data class PhotoInfo(
        @SerializedName("from_gallery") val fromGallery: Boolean,
        @SerializedName("epoch_taken") val epochTaken: Long
)
