/*
 * Adapts SharedPrefsLiveData to a Long preference by replacing the listener, the activation read
 * and the write path with getLong and putLong, so no JSON is involved. A missing key yields
 * defaultValue, which is 0 unless given.
 */
package com.obvobex.info.androidtracker.data

import android.content.SharedPreferences

class LongSharedPrefsLiveData(private val keyWord: String, val sharedPreferences: SharedPreferences, private val defaultValue: Long = 0) :
    SharedPrefsLiveData<Long>(sharedPreferences, keyWord) {

    override val mListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == keyWord) {
                this.value = sharedPreferences.getLong(keyWord, defaultValue)
            }
        }

    /**
     * Unregistration comes from the inherited onInactive, which removes this same overridden
     * mListener.
     */
    override fun onActive() {
        value = sharedPreferences.getLong(keyWord, defaultValue)
        sharedPreferences.registerOnSharedPreferenceChangeListener(mListener)
    }

    /**
     * Null removes the key; any other value is stored as a long.
     */
    override fun update(value: Long?) {
        value?.let {
            sharedPreferences.edit().putLong(keyWord, value).apply()
        } ?: sharedPreferences.edit().remove(keyWord).apply()
    }

    /**
     * Ignores its argument and reads the long directly.
     */
    override fun fromJsonString(jsonStr: String): Long {
        return sharedPreferences.getLong(keyWord, defaultValue)
    }
}
