/*
 * Exposes the location stored under LastLocationRepository.PREF_LAST_LOCATION as LiveData through
 * the base class's key listener, and any JSON that fails to parse is logged and delivered as null.
 */
package com.obvobex.info.androidtracker.data

import android.content.SharedPreferences
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.tracking.ATLocation

class LastReportedLocationSharedPrefs(sharedPreferences: SharedPreferences) : SharedPrefsLiveData<ATLocation?>(sharedPreferences, LastLocationRepository.PREF_LAST_LOCATION) {

    override fun fromJsonString(jsonStr: String): ATLocation? {
        return try {
            ATLocation.fromJson(jsonStr)
        } catch (e: Exception) {
            Log.e("Failed to read last location", e)
            null
        }
    }
}
