/*
 * Bridges one SharedPreferences key to LiveData. While observers are active, it reads the key once
 * and then listens for changes to that key. update writes values back as Gson JSON. Subclasses
 * decode the stored string in fromJsonString, which receives an empty string for a missing key.
 */
package com.obvobex.info.androidtracker.data

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import com.google.gson.Gson

abstract class SharedPrefsLiveData<T>(private val sharedPreferences: SharedPreferences, private val keyWord: String) : LiveData<T>() {

    /**
     * Held in a property so the same instance is registered and unregistered; SharedPreferences
     * keeps its listeners only weakly.
     */
    open val mListener: SharedPreferences.OnSharedPreferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
        if (key == keyWord) {
            value = fromJsonString(sharedPreferences.getString(keyWord, "") ?: "")
        }
    }

    /**
     * Reads before registering so a new observer gets the current value at once.
     */
    override fun onActive() {
        value = fromJsonString(sharedPreferences.getString(keyWord, "") ?: "")
        sharedPreferences.registerOnSharedPreferenceChangeListener(mListener)
    }

    override fun onInactive() {
        super.onInactive()
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(mListener)
    }

    /**
     * Null removes the key, which also fires the listener with an empty string.
     */
    open fun update(value: T?) {
        value?.let {
            val jsonStr = Gson().toJson(it)
            sharedPreferences.edit().putString(keyWord, jsonStr).apply()
        }
                ?: sharedPreferences.edit().remove(keyWord).apply()
    }

    fun remove() {
        sharedPreferences.edit().remove(keyWord).apply()
    }

    fun valueFromPrefs(): T = fromJsonString(sharedPreferences.getString(keyWord, "") ?: "")

    protected abstract fun fromJsonString(jsonStr: String): T
}
