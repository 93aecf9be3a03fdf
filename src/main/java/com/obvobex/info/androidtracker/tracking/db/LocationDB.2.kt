package com.obvobex.info.androidtracker.tracking.db

import android.content.Context

/**
 * Instance of the LocationDB from this Context's application context.
 */
val Context.locationDB: LocationDB
    get() = LocationDB.getInstance(applicationContext)
