/*
 * Clears POIs through the module's POI repository; must run inside a coroutine.
 */
package com.obvobex.info.androidtracker

suspend fun deleteAllPois(poiModule: PoiModule){
    poiModule.poiRepository.deletePois()
}
