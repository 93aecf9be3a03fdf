/*
 * One error entry whose three strings map to same-named JSON keys through SerializedName.
 */
package com.obvobex.info.repository.internal

import com.google.gson.annotations.SerializedName

data class StsaError(
  @SerializedName("name") val name: String,
  @SerializedName("error") val error: String,
  @SerializedName("value") val value: String
)
