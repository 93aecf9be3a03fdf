package com.obvobex.info.androidtracker.db

import android.content.Context

/**
 * Passes applicationContext, so a caller's Activity or Service context never reaches getInstance.
 */
val Context.formsDB: FormsDB
    get() = FormsDB.getInstance(this.applicationContext)
