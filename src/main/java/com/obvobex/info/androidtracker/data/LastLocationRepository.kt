/*
 * Keeps the most recent location in memory and in SharedPreferences as JSON under
 * PREF_LAST_LOCATION, and each call to setLastLocation also offers that fix to a second slot
 * holding the best recent accurate fix. The last location is served from the in-memory copy once
 * it has been loaded. The accurate slot is compared against its in-memory field but read back from
 * preferences. lastLocationLiveData watches the same PREF_LAST_LOCATION key, so its observers
 * receive each location saved by setLastLocation through the preferences change listener.
 */
package com.obvobex.info.androidtracker.data

import android.content.SharedPreferences
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.tracking.ATLocation
import org.json.JSONException

class LastLocationRepository(private val sharedPreferences: SharedPreferences) {

    val lastLocationLiveData = LastReportedLocationSharedPrefs(sharedPreferences)

    private var lastLocation: ATLocation? = null

    /**
     * Loads lazily on the first call. While nothing has loaded, the cache stays null and
     * preferences are parsed again on each call. Any exception while parsing is logged and null is
     * returned.
     */
    fun getLastLocation(): ATLocation? {
        if (lastLocation == null) {
            try {
                val lastJson = sharedPreferences.getString(PREF_LAST_LOCATION, null)
                Log.v("Last location JSON = $lastJson")
                val lastLocation = ATLocation.fromJson(lastJson)
                Log.v("Last location ATLocation = $lastLocation")
                this.lastLocation = lastLocation
            } catch (e: Exception) {
                Log.e("Failed to read last location", e)
            }
        }

        return lastLocation
    }

    fun setLastLocation(lastLocation: ATLocation?) {
        this.lastLocation = lastLocation
        try {
            // apply() writes asynchronously, and a null location passes null to putString, which
            // clears the key.
            sharedPreferences.edit().putString(PREF_LAST_LOCATION, lastLocation?.toJson()).apply()
        } catch (e: Exception) {
            Log.e("Failed to serialize last location", e)
        }

        // Runs even when serialization failed, so the accurate slot can still change.
        setLastOldButAccurateLocation(lastLocation)
    }

    // An accurate fix replaces the old one when it is newer by more than two minutes or more
    // accurate; an inaccurate fix only replaces an old one that is more than an hour old.
    private fun isMuchBetterLocation(newATLocation: ATLocation?, oldATLocation: ATLocation?): Boolean {
        newATLocation ?: return false

        oldATLocation ?: return true

        val newLocation = newATLocation.plainLocation
        val oldLocation = oldATLocation.plainLocation

        val newAccuracy = newLocation.accuracy
        val oldAccuracy = oldLocation.accuracy

        // Example: a new fix with accuracy 30 against an old one of 20 that is 180000 ms newer
        // gives 180000 > 120000, so it is accepted; with accuracy 80, only the old fix's age
        // matters.
        if (newAccuracy < 50) {
            val timeDelta = newLocation.timestamp - oldLocation.timestamp
            val isNewer = timeDelta > TWO_MINUTES
            val isMoreAccurate = newAccuracy < oldAccuracy
            return isNewer || isMoreAccurate
        }

        // The age is measured against the wall clock, not against the new fix's timestamp.
        return System.currentTimeMillis() - oldLocation.timestamp > ONE_HOUR
    }

    private var lastOldButAccurateLocation: ATLocation? = null
    fun getLastOldButAccurateLocation(): ATLocation? {
        return ATLocation.fromJson(sharedPreferences.getString(PREF_LAST_VERY_GOOD_LOCATION, null))
    }
    fun setLastOldButAccurateLocation(newLocation: ATLocation?) {
        // The field starts null for each repository instance, so the first non-null fix after
        // construction is always accepted.
        val isMuchBetterLocation = isMuchBetterLocation(newLocation, lastOldButAccurateLocation)
        if (isMuchBetterLocation) {
            lastOldButAccurateLocation = newLocation
        } else {
            return
        }

        try {
            if (newLocation == null) {
                sharedPreferences
                    .edit()
                    .remove(PREF_LAST_VERY_GOOD_LOCATION)
                    .apply()
            } else {
                sharedPreferences
                    .edit()
                    .putString(PREF_LAST_VERY_GOOD_LOCATION, newLocation.toJson())
                    .apply()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun hasOldButAccurateLocation(): Boolean {
        // True only when a stored accurate fix exists and its time is more than an hour before
        // now; the stored JSON is read and parsed twice.
        return getLastOldButAccurateLocation() != null && System.currentTimeMillis() - getLastOldButAccurateLocation()!!.time > ONE_HOUR
    }

    companion object {
        const val PREF_LAST_LOCATION = "tracker.prefs.last_location"
        private const val PREF_LAST_VERY_GOOD_LOCATION = "tracker.prefs.last_very_good_location"

        /**
         * Milliseconds, matching the timestamp differences they are compared with.
         */
        private const val TWO_MINUTES = 1000 * 60 * 2
        private const val ONE_HOUR = 1000 * 60 * 60
        private const val ONE_MINUTE = 1_000 * 60
    }
}
