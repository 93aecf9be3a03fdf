/*
 * Holds an address string along with the ids of its points of interest.
 */
package com.obvobex.info.androidtracker.api

internal class AddressJson(val address: String?, val poiIds:List<Long>)
