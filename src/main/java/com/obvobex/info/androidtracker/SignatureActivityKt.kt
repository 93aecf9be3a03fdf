/*
 * Deletes the content behind a Uri through the ContentResolver, and logs an IllegalStateException
 * or IllegalArgumentException from the resolver instead of throwing it.
 */
@file:JvmName("SignatureActivityKt")

package com.obvobex.info.androidtracker

import android.content.Context
import android.net.Uri

internal fun Uri.deleteFile(context: Context) {
    try {
        context.contentResolver.delete(this, null, null)
    } catch (e: IllegalStateException) {
        Log.e("IllegalStateException: Couldn't delete file, uri=$this", e)
    } catch (e: IllegalArgumentException) {
        Log.e("IllegalArgumentException: Couldn't delete file, uri=$this", e)
    }
}
