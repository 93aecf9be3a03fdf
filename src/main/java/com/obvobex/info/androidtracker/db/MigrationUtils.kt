/*
 * Runs a block in a transaction; if it throws, the success mark is skipped, so endTransaction
 * rolls the work back.
 */
package com.obvobex.info.androidtracker.db

import androidx.sqlite.db.SupportSQLiteDatabase

internal fun SupportSQLiteDatabase.transaction(block: SupportSQLiteDatabase.() -> Unit){
    beginTransaction()
    try {
        block(this)
        setTransactionSuccessful()
    }finally {
        endTransaction()
    }
}
