/*
 * Clears POI groups through the module's POI group repository; must run inside a coroutine.
 */
package com.obvobex.info.androidtracker

suspend fun deleteAllPoiGroups(poiModule: PoiModule){
    poiModule.poiGroupRepository.deletePoiGroups()
}
