package com.obvobex.info.androidtracker.api

/**
 * Base response class containing the success state and an optional error message
 */
internal open class StsaApiResponse(
    val success: Boolean = false,
    val errorMsg: String? = null
)
