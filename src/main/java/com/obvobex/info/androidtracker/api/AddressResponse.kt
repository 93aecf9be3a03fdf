/*
 * Wraps a server reply whose data field is a single string.
 */
package com.obvobex.info.androidtracker.api

internal class AddressResponse(val data: String): StsaApiResponse()
