/*
 * Wraps a nullable url string that Gson reads from the tracker key.
 */
package com.obvobex.info.repository.model

import com.google.gson.annotations.SerializedName

data class TutorialsUrl(@SerializedName("tracker") val url: String?)
