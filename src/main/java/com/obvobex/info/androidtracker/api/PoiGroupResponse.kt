/*
 * Wraps a server reply whose data is a single ApiPoiGroup.
 */
package com.obvobex.info.androidtracker.api

import com.obvobex.info.androidtracker.models.ApiPoiGroup

internal class PoiGroupResponse(val data: ApiPoiGroup) : StsaApiResponse()
