/*
 * Caches the server's app-upgrade requirement in SharedPreferences and turns it into an update
 * level. fetchVersion calls the API and stores any non-empty answer. getAppUpdateType later reads
 * only that stored value. isTimeToShowUpdate compares the clock against a stored check time, which
 * callers set separately through setLastUpgradeVersionCheckTime.
 */
package com.obvobex.info.androidtracker.app

import android.content.SharedPreferences
import com.obvobex.info.androidtracker.api.StsaApi
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VersionCheckRepository(private val preferences: SharedPreferences) {
    enum class AppUpdate {
        REQUIRED, OPTIONAL, NONE;
    }

    /**
     * Returns an empty string, not null, when the key has never been written.
     */
    val lastUpgradeVersionUsed: String?
        get() = preferences.getString(PREF_LAST_UPGRADE_VERSION_USED, "")

    /**
     * Passing null removes the key, so the getter then falls back to its empty-string default.
     */
    fun setLastUpgradeVersionUsed(upgradeVersion: String?) {
        val editor = preferences.edit()
        if (upgradeVersion != null) {
            editor.putString(PREF_LAST_UPGRADE_VERSION_USED, upgradeVersion)
        } else {
            editor.remove(PREF_LAST_UPGRADE_VERSION_USED)
        }
        editor.apply()
    }

    /**
     * An absent check time reads as 0, so a fresh install always counts as due; e.g. a last check
     * 25 h ago gives 90,000,000 ms > 86,400,000 ms, so the result is true.
     */
    suspend fun isTimeToShowUpdate():Boolean{
        val lastTimeFetched = getLastUpgradeVersionCheckTime()
        val twentyFourHours = TimeUnit.HOURS.toMillis(24)
        return System.currentTimeMillis() - lastTimeFetched > twentyFourHours
    }

    @Suppress("IMPLICIT_CAST_TO_ANY")
    suspend fun getAppUpdateType(): AppUpdate{
        // Reads the cached preference, not the network, so this yields NONE until fetchVersion has
        // stored a value.
        val fromServer = withContext(Dispatchers.IO){
            getUpgradeVersionRequirement()
        }

        // Matching is exact and case-sensitive; an empty, null or unrecognised stored value maps
        // to NONE.
        return when(fromServer){
            "required" -> AppUpdate.REQUIRED
            "optional" -> AppUpdate.OPTIONAL
            else -> AppUpdate.NONE
        }
    }

    private fun getUpgradeVersionRequirement(): String? {
        return preferences.getString(PREF_UPGRADE_VERSION, "")
    }

    private fun setUpgradeVersionRequirement(upgradeVersion: String?) {
        val editor = preferences.edit()
        if (upgradeVersion != null) {
            editor.putString(PREF_UPGRADE_VERSION, upgradeVersion)
        } else {
            editor.remove(PREF_UPGRADE_VERSION)
        }
        editor.apply()
    }

    private suspend fun getLastUpgradeVersionCheckTime(): Long{
        return withContext(Dispatchers.IO){
            preferences.getLong(PREF_UPGRADE_VERSION_CHECK_TIME, 0)
        }
    }

    fun setLastUpgradeVersionCheckTime(time: Long) {
        preferences.edit().putLong(PREF_UPGRADE_VERSION_CHECK_TIME, time).apply()
    }

    /**
     * Null or empty responses leave both stored values untouched but are still returned to the
     * caller. The check time is not updated here.
     */
    suspend fun fetchVersion(api: StsaApi): String? {
        return withContext(Dispatchers.IO){
            val upgradeVersionRequirement: String? = api.versionCheck()
            if (upgradeVersionRequirement != null && upgradeVersionRequirement.isNotEmpty()) {
                setUpgradeVersionRequirement(upgradeVersionRequirement)
                setLastUpgradeVersionUsed("7.1.1")
            }
            return@withContext upgradeVersionRequirement
        }

    }

    companion object {
        private const val PREF_UPGRADE_VERSION_CHECK_TIME = "tracker.prefs.upgrade_version_check_time"
        private const val PREF_LAST_UPGRADE_VERSION_USED = "tracker.prefs.last_upgrade_version_used"
        private const val PREF_UPGRADE_VERSION = "tracker.prefs.upgrade_version"
    }
}
