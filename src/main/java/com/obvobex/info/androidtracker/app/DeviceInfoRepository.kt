/*
 * Sends device info to the server until one send succeeds, then records that in SharedPreferences
 * so later calls skip the request; the work runs on the IO dispatcher.
 */
package com.obvobex.info.androidtracker.app

import android.content.SharedPreferences
import com.obvobex.info.androidtracker.api.StsaApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DeviceInfoRepository(private val preferences: SharedPreferences) {

    private var deviceInfoSent: Boolean
        get() = preferences.getBoolean(PREF_PHONE_INFO_SENT, false)
        set(value) {
            preferences.edit().putBoolean(PREF_PHONE_INFO_SENT, value).apply()
        }

    suspend fun sendPhoneInfo(api: StsaApi, deviceId: String) = withContext(Dispatchers.IO) {
        if (!deviceInfoSent) {
            val response = api.sendDeviceInfo(deviceId)
            // The flag is set only on success, so a failed response, or an exception that
            // propagates out of withContext, leaves it false and the next call sends again.
            if (response.success) {
                deviceInfoSent = true
            }
        }
    }

    companion object {
        private const val PREF_PHONE_INFO_SENT = "tracker.prefs.phone_info_sent"
    }

}
