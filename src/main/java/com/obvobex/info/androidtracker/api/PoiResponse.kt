/*
 * Holds a list of ApiPoi items together with a total count.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.models.ApiPoi

data class PoiResponse(
        val pois: List<ApiPoi>,
        val totalCount: Int
)
