/*
 * Keeps download bookkeeping in SharedPreferences: change dates for POIs, forms and jobs, an
 * offline flag, a full-download request flag and a cached job custom-field schema.
 * requiresFullDownload combines the request flag with the change dates to decide whether
 * everything must be fetched, and consumes the flag as it reads it. Writes go through apply, so
 * later reads on the same preferences see them at once while the disk write finishes in the
 * background.
 */
package com.obvobex.info.androidtracker.app

import android.content.Context
import android.content.SharedPreferences

class DownloadPrefsRepository(val preferences: SharedPreferences) {

    /**
     * Not a pure query: a pending request flag is consumed here. Fresh preferences lack the flag,
     * which defaults to true, so the first call returns true, removes the POI change date and
     * stores false; later calls keep returning true while either change date is 0 or below, until
     * both setters have stored positive values.
     */
    fun requiresFullDownload(): Boolean {
        var needs = false

        if (preferences.getBoolean(PREF_POI_DOWNLOAD_REQUIRED, true)) {
            // update requested, reset any change dates and reset old requests
            needs = true
            resetPoisChangeDate()

            // Also drops the flag key built with counter 0; the live flag key uses counter 1.
            preferences.edit().remove(POI_DOWNLOAD_REQUIRED_NAME + "0")
                .putBoolean(PREF_POI_DOWNLOAD_REQUIRED, false)
                .apply()
        } else if (poisChangedDate <= 0 || formsChangedDate <= 0) {
            // no saved change dates, download needed
            needs = true
        }

        return needs
    }

    fun setRequiresFullDownload(required: Boolean) {
        preferences.edit().putBoolean(PREF_POI_DOWNLOAD_REQUIRED, required).apply()
    }

    var poisChangedDate: Long
        get() = preferences.getLong(PREF_POIS_CHANGED_DATE, 0L)
        set(value) {
            preferences.edit().putLong(PREF_POIS_CHANGED_DATE, value).apply()
        }

    fun resetPoisChangeDate() {
        preferences.edit().remove(PREF_POIS_CHANGED_DATE).apply()
    }

    var formsChangedDate: Long
        get() = preferences.getLong(PREF_FORMS_CHANGED_DATE, 0L)
        set(changedEpochSeconds) {
            preferences.edit().putLong(PREF_FORMS_CHANGED_DATE, changedEpochSeconds).apply()
        }

    fun resetFormsChangeDate() {
        preferences.edit().remove(PREF_FORMS_CHANGED_DATE).apply()
    }

    var isPoisOffline: Boolean
        get() = preferences.getBoolean(PREF_POIS_OFFLINE, false)
        set(value) {
            preferences.edit().putBoolean(PREF_POIS_OFFLINE, value).apply()
        }

    var jobsChangedDate: Long
        get() = preferences.getLong(PREF_JOBS_CHANGED_DATE, 0L)
        set(changedDate) {
            preferences.edit().putLong(PREF_JOBS_CHANGED_DATE, changedDate).apply()
        }

    /**
     * Any positive stored POI date counts, the same test requiresFullDownload applies.
     */
    fun hasDownloadedBefore(): Boolean {
        return poisChangedDate > 0L
    }

    /**
     * Removing the request flag makes it read as true again, so the next requiresFullDownload call
     * asks for a full download.
     */
    fun resetPrefs() {
        with(preferences.edit()) {
            prefKeys.forEach {
                remove(it)
            }
            apply()
        }
    }

    fun setJobCustomFieldSchema(schemaStr: String) {
        preferences.edit().putString(JOB_CUSTOM_FIELD_SCHEMA, schemaStr).apply()
    }

    fun getJobCustomFieldSchemaStr() = preferences.getString(JOB_CUSTOM_FIELD_SCHEMA, null)

    companion object {
        fun fromContext(context: Context): DownloadPrefsRepository {
            val preferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
            return DownloadPrefsRepository(preferences)
        }

        private const val POI_DOWNLOAD_REQUIRED_COUNTER = 1
        private const val PREF_POIS_CHANGED_DATE = "tracker.prefs.pois_changed_date"
        private const val PREF_FORMS_CHANGED_DATE = "tracker.prefs.forms_changed_date"

        private const val PREF_POIS_OFFLINE = "tracker.prefs.pois_offline"

        private const val PREF_JOBS_CHANGED_DATE = "tracker.prefs.jobs_changed_date"

        private const val POI_DOWNLOAD_REQUIRED_NAME = "requires_poi_download_"
        private const val PREF_POI_DOWNLOAD_REQUIRED = POI_DOWNLOAD_REQUIRED_NAME + POI_DOWNLOAD_REQUIRED_COUNTER

        private const val JOB_CUSTOM_FIELD_SCHEMA = "job_custom_field_schema"

        // Exactly the keys resetPrefs clears; a new preference left out of this array survives a
        // reset.
        private val prefKeys = arrayOf(
            PREF_POIS_OFFLINE, PREF_POIS_CHANGED_DATE,
            PREF_FORMS_CHANGED_DATE,
            PREF_JOBS_CHANGED_DATE,
            PREF_POI_DOWNLOAD_REQUIRED,
            JOB_CUSTOM_FIELD_SCHEMA
        )
    }

}
