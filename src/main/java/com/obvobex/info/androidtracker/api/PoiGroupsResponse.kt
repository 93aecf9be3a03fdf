/*
 * Wraps a server reply whose data is a list of ApiPoiGroup.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.models.ApiPoiGroup

internal class PoiGroupsResponse(val data: List<ApiPoiGroup>) : StsaApiResponse()
